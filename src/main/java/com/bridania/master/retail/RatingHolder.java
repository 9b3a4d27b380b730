/*
 * A RelativeLayout that inflates a row of star images and colours them for a rating. Construction
 * reads the ratingDetailMode and applyTint attributes and inflates either the detail or the list
 * star layout into itself; edit-mode previews skip this. setRating and applyRatingColor walk the
 * children of a star container, showing each child. They give the first rating ImageViews a
 * full-star drawable and the rest an unselected one, applying colour filters only when applyTint
 * is set.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.settings.AppSettings;

public class RatingHolder extends RelativeLayout {

    /**
     * Fixed at init; it picks both the inflated layout and which detail or list star drawables the
     * rating methods use.
     */
    private boolean ratingDetailMode;
    /**
     * When false, neither rating method sets a colour filter, so stars keep their drawable
     * colours.
     */
    private boolean applyTint;

    public RatingHolder(Context context) {
        super(context);
        // Nothing is inflated in edit mode, so setRating, which reads the first child, is only
        // usable outside it.
        if(!isInEditMode()) init(context, null);
    }

    public RatingHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) init(context, attrs);
    }

    public RatingHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()) init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sets wrap-content in both dimensions on this view itself.
        this.setLayoutParams(params);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingHolder);

        int noOfAttrs = a.getIndexCount();

        // Defaults for attributes missing from XML. getIndexCount covers only attributes actually
        // set, so the loop overrides just those.
        applyTint = true;
        ratingDetailMode = false;

        for (int i = 0; i < noOfAttrs; i++) {

            int attr = a.getIndex(i);

            if (attr == R.styleable.RatingHolder_ratingDetailMode) {
                ratingDetailMode = a.getBoolean(R.styleable.RatingHolder_ratingDetailMode, false);
            } else if (attr == R.styleable.RatingHolder_applyTint) {
                applyTint = a.getBoolean(R.styleable.RatingHolder_applyTint, true);
            }
        }

        // The TypedArray must be recycled once read; every value is already copied into fields, so
        // inflation does not need it.
        a.recycle();

        if (ratingDetailMode) {
            inflater.inflate(R.layout.rating_holder_detail, this);
        } else {
            inflater.inflate(R.layout.rating_holder_list, this);
        }
    }

    public void setRating(int rating) {

        // The first child is the root of the inflated star layout, and its children are the stars
        // in display order.
        ViewGroup holder = (ViewGroup) this.getChildAt(0);

        for (int i = 0; i < holder.getChildCount(); i++) {

            // Indexes count every child, not just images. With rating 3 and five star images,
            // indexes 0 to 2 get full stars and 3 and 4 unselected ones. A rating of 0 or less
            // marks none, and one above the child count marks all.
            View tVw = holder.getChildAt(i);
            tVw.setVisibility(View.VISIBLE);

            // Non-image children are only made visible.
            if (tVw instanceof ImageView) {

                //Selected Starz
                if (i < rating) {
                    ((ImageView) tVw).setImageResource(ratingDetailMode ? R.drawable.rating_full_star_detail : R.drawable.rating_full_star_list);

                    // Full stars take the app accent colour multiplied into the drawable.
                    if (applyTint) {
                        ((ImageView) tVw).setColorFilter(AppSettings.getAppInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY);
                    }
                }

                //Unselected Starz
                else {
                    ((ImageView) tVw).setImageResource(ratingDetailMode ? R.drawable.rating_full_star_detail_u : R.drawable.rating_full_star_list_u);


                    if (applyTint) {
                        ((ImageView) tVw).setColorFilter(this.getResources().getColor(R.color.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
                    } else {
                        if(applyTint){
                            ((ImageView) tVw).setColorFilter(this.getResources().getColor(R.color.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }
            }
        }
    }


    /**
     * Same walk as setRating, but over a holder passed by the caller. Full stars are painted with
     * SRC_ATOP, which replaces the drawable's colours over its opaque area instead of multiplying
     * them.
     */
    public final void applyRatingColor(int rating, String color, ViewGroup holder) {


        for (int i = 0; i < holder.getChildCount(); i++) {

            View tVw = holder.getChildAt(i);
            tVw.setVisibility(View.VISIBLE);

            if (tVw instanceof ImageView) {

                //Selected Starz
                if (i < rating) {
                    ((ImageView) tVw).setImageResource(ratingDetailMode ? R.drawable.rating_full_star_detail : R.drawable.rating_full_star_list);

                    // Color.parseColor takes forms such as #RRGGBB and throws
                    // IllegalArgumentException on an unknown string. It runs only for full stars
                    // when applyTint is set.
                    if (applyTint) {
                        ((ImageView) tVw).setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                    }
                }

                //Unselected Starz
                else {
                    ((ImageView) tVw).setImageResource(ratingDetailMode ? R.drawable.rating_full_star_detail_u : R.drawable.rating_full_star_list_u);

                    // Unselected stars keep the same multiply tint as in setRating.
                    if (applyTint) {
                        ((ImageView) tVw).setColorFilter(this.getResources().getColor(R.color.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
                    } else {
                        if(applyTint){
                            ((ImageView) tVw).setColorFilter(this.getResources().getColor(R.color.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }
            }
        }
    }
}
