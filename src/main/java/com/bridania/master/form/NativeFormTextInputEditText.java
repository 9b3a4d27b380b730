/*
 * Subclasses TextInputEditText without adding behaviour. The three constructors pass straight
 * through, so the view can be built in code or inflated from XML, with or without a default style
 * attribute.
 */
package com.bridania.master.form;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

/**
 * The text field inside a form item's TextInputLayout.
 */
public class NativeFormTextInputEditText extends TextInputEditText {

    public NativeFormTextInputEditText(Context context) {
        super(context);
    }

    public NativeFormTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeFormTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
