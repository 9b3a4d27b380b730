/*
 * An ImageView that works as a checkbox: it shows a tinted on-drawable or an untinted off-drawable
 * and flips its state when clicked. Every constructor, outside the layout editor, runs
 * applyStyleAttributes. That method loads both drawables, tints the on one with the configured
 * toggle color, registers the view as its own click listener and then applies the XML isEnabled
 * and tintColor attributes. setChecked and onClick both change checked and refresh the image,
 * while setToggleBackground only swaps the image.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;

public class FestToggle extends ImageView implements View.OnClickListener {

    /**
     * Writing this field directly does not refresh the image; setChecked does.
     */
    public boolean checked;
    private int tintColor;
    PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;

    private Drawable onDrawable;
    private Drawable offDrawable;

    public FestToggle(Context context) {
        super(context);
        if (!isInEditMode()) applyStyleAttributes(context, null);
    }

    public FestToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) applyStyleAttributes(context, attrs);
    }

    public FestToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) applyStyleAttributes(context, attrs);
    }

    private void applyStyleAttributes(Context context, AttributeSet attrs) {
        tintColor = AppSettings.getConfig().getToggleColor();

        onDrawable = context.getResources().getDrawable(AppResources.DrawableRes.toggle_btn_on);
        onDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        offDrawable = context.getResources().getDrawable(AppResources.DrawableRes.toggle_btn_off);

        // Clearing the background leaves only the on or off drawable visible.
        setBackgroundDrawable(null);

        // Toggling depends on this listener; a later setOnClickListener call replaces it and
        // clicks stop flipping the state.
        this.setOnClickListener(this);

        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.FestView);
            final int N = typedArray.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = typedArray.getIndex(i);
                if (attr == AppResources.Styleable.FestView_isEnabled) {
                    setChecked(typedArray.getBoolean(AppResources.Styleable.FestView_isEnabled, false));
                } else if(attr == AppResources.Styleable.FestView_tintColor) {
                    String tintColorStr = typedArray.getString(AppResources.Styleable.FestView_tintColor);
                    // An XML color overrides the configured one and replaces the filter on the
                    // on-drawable; an absent string leaves the configured tint.
                    if(tintColorStr != null){
                        tintColor = Color.parseColor(tintColorStr);
                        onDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
            typedArray.recycle();
        }
        // Without an isEnabled attribute, checked stays false and the off-drawable is shown.
        updateImage();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateImage();
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        updateImage();
    }

    private void updateImage() {
        if(checked) {
            setImageDrawable(onDrawable);
        } else {
            setImageDrawable(offDrawable);
        }
    }

    /**
     * Changes only the image, not checked, so the next setChecked or click redraws from the stored
     * state.
     */
    public void setToggleBackground(boolean toggled) {
        if(toggled) {
            setImageDrawable(onDrawable);
        } else {
            setImageDrawable(offDrawable);
        }
    }


}
