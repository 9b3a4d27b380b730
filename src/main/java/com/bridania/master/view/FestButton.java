package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button in the festival's colours; its text titles the screen it opens.
 */
public class FestButton extends Button implements TitleProvider {

    public FestButton(Context context) {
        super(context);
    }

    public FestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FestButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getTitle() {
        return getText().toString();
    }
}
