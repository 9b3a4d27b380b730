/*
 * A LayerDrawable that recolors all its layers with a single color filter, using pressedColor
 * while the state set contains state_pressed and normalColor otherwise. isStateful returns true so
 * the framework delivers state changes to onStateChange. onStateChange always reports a change and
 * invalidates itself, so the new filter is drawn.
 */
package com.bridania.master.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class PressedColorLayerDrawable extends LayerDrawable {

    private static final String TAG = PressedColorLayerDrawable.class.getSimpleName();

    private int pressedColor;
    private int normalColor;
    private PorterDuff.Mode colorMode;

    public PressedColorLayerDrawable(Drawable[] layers, int pressedColor, int normalColor, PorterDuff.Mode colorMode) {
        super(layers);
        this.pressedColor = pressedColor;
        this.normalColor = normalColor;
        this.colorMode = colorMode;
    }

    @Override
    protected boolean onStateChange(int[] state) {

        boolean pressed = false;
        // Any position in the state array counts, so pressed together with other states such as
        // focused still uses pressedColor.
        for (int i = 0; i < state.length; i++) {
            if(state[i] == android.R.attr.state_pressed) {
                pressed = true;
            }
        }

        if(pressed) {
            super.setColorFilter(pressedColor, colorMode);
        } else {
            super.setColorFilter(normalColor, colorMode);
        }

        this.invalidateSelf();
        return true;
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
