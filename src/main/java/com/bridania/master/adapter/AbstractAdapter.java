/*
 * Empty abstract BaseAdapter base; SectionedAdapter extends it and also wraps another instance of
 * it.
 */
package com.bridania.master.adapter;

import android.widget.BaseAdapter;

public abstract class AbstractAdapter extends BaseAdapter {
}
