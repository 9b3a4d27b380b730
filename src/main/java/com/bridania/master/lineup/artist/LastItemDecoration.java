/*
 * Draws the standard vertical divider between list rows but gives the final row zero offsets, so
 * no divider space follows the last item.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

final class LastItemDecoration
        extends DividerItemDecoration
{
    LastItemDecoration(TourPerformerDetailFragment fragment, Context context)
    {
        super(context, DividerItemDecoration.VERTICAL);
    }

    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // no divider below the last item
        if (parent.getChildAdapterPosition(view) == -1 + parent.getAdapter().getItemCount()) {
            outRect.setEmpty();
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
