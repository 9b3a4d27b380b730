/*
 * Moves a dragged or swiped RecyclerView item by setting its translation, and in the Lollipop
 * variant also raises it above the other children while it is active. BaseImpl only sets the
 * translation to the given offsets in onDraw and resets it to zero in clearView. LollipopImpl, on
 * the first active onDraw, saves the view's elevation in a view tag and sets its elevation one
 * above the highest sibling. Its clearView restores that saved value and clears the tag. A
 * non-null tag marks the view as already raised, so clearView has to run before a later gesture
 * can lift the view again.
 */
package android.support.v7.widget.touch;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.resource.ResourceIds;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ItemTouchUIUtilImpl {

    static class BaseImpl implements ItemTouchUIUtil {

        BaseImpl() {
        }

        @Override
        public void clearView(View view) {
            view.setTranslationX(0.0F);
            view.setTranslationY(0.0F);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view,
                           float dX, float dY, int actionState, boolean isCurrentlyActive) {
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }
    }

    static final class LollipopImpl extends BaseImpl {

        LollipopImpl() {
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view,
                           float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Only an active gesture lifts the view; once isCurrentlyActive is false, the view
            // keeps its raised elevation until clearView.
            if (isCurrentlyActive) {
                Object originalElevation = view.getTag(ResourceIds.ViewIds.item_touch_helper_previous_elevation);
                // Without this check, the next frame would save the already raised elevation as
                // the original, and clearView would never bring the view back down.
                if (originalElevation == null) {
                    // lift the active view above its siblings and remember its original elevation
                    originalElevation = ViewCompat.getElevation(view);
                    // Example: siblings at 2 and 8 give 9. With no other children, or all of them
                    // at or below 0, the result is 1.
                    float newElevation = 1 + findMaxElevation(recyclerView, view);
                    ViewCompat.setElevation(view, newElevation);
                    view.setTag(ResourceIds.ViewIds.item_touch_helper_previous_elevation, originalElevation);
                }
            }
            super.onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        /**
         * Returns the largest ViewCompat.getElevation value among the children other than itemView, and never
         * less than 0.
         */
        private float findMaxElevation(RecyclerView recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                if (child == itemView) {
                    continue;
                }
                final float elevation = ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }

        @Override
        public void clearView(View view) {
            final Object tag = view.getTag(ResourceIds.ViewIds.item_touch_helper_previous_elevation);
            // Only a Float tag is restored; anything else leaves the elevation as it is, though
            // the tag is still cleared below.
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, ((Float) tag).floatValue());
            }
            view.setTag(ResourceIds.ViewIds.item_touch_helper_previous_elevation, null);
            super.clearView(view);
        }
    }
}
