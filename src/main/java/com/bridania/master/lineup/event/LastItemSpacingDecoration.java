/*
 * Adds the standard vertical dividers between RecyclerView rows, except that the last adapter
 * position gets no offset, so no divider gap is reserved below the final item.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

final class LastItemSpacingDecoration extends DividerItemDecoration {
    final TourEventViewAllFragment fragment;

    LastItemSpacingDecoration(TourEventViewAllFragment fragment, Context context) {
        super(context, DividerItemDecoration.VERTICAL);
        this.fragment = fragment;
    }

    @Override
    public final void getItemOffsets(Rect bounds, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // The position is compared with getItemCount() - 1, so only the final adapter row is
        // matched. For example, with 4 items, position 3 gets an empty Rect and positions 0 to 2
        // get the normal divider offset.
        if (recyclerView.getChildAdapterPosition(view) == recyclerView.getAdapter().getItemCount() -1) {
            bounds.setEmpty();
        } else {
            super.getItemOffsets(bounds, view, recyclerView, state);
        }
    }
}
