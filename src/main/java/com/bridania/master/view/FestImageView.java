/*
 * ImageView subclass adding no behaviour of its own; its three constructors pass straight to
 * ImageView, so code and layouts can create it with or without a default style.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image in the festival's colours.
 */
public class FestImageView extends ImageView {

    public FestImageView(Context context) {
        super(context);
    }

    public FestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FestImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
