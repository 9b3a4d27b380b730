package com.bridania.master.lineup.artist;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ah;
import android.view.View;

/**
 * Item offsets that skip the last row.
 */
final class LastItemDecoration
        extends ah
{
    LastItemDecoration(TourPerformerDetailFragment fragment, Context context)
    {
        super(context);
    }

    public final void a(Rect outRect, View view, RecyclerView parent, RecyclerView.s state)
    {
        // no divider below the last item
        if (RecyclerView.d(view) == -1 + parent.getAdapter().getItemCount()) {
            outRect.setEmpty();
        } else {
            super.a(outRect, view, parent, state);
        }
    }
}
