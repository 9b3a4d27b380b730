/*
 * Empty abstract base activity that extends AppCompatActivity and adds no behaviour of its own.
 */
package com.bridania.master;

import android.support.v7.app.AppCompatActivity;

public abstract class AnalyticActivity extends AppCompatActivity {
}
