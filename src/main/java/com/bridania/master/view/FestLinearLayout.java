/*
 * LinearLayout subclass with no behaviour of its own; each constructor hands its arguments
 * unchanged to LinearLayout, so creation in code, XML inflation and styled inflation all work.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row or column in the festival's colours.
 */
public class FestLinearLayout extends LinearLayout {

    public FestLinearLayout(Context context) {
        super(context);
    }

    public FestLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FestLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
