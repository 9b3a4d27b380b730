/*
 * Contract between a form item and its on-screen view; createView must run first, because the
 * other methods use the views made there.
 */
package com.bridania.master.form.ui;

import android.view.View;

import com.bridania.master.form.model.item.FormItem;

public interface FormItemLayout {
    View createView();
    FormItem getItem();
    String getValue();
    void setValue(String value);
    boolean isValid();
    void showError();
}
