package com.bridania.master.lineup.event;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ah;
import android.view.View;

/**
 * Keeps the parent decoration's offsets for every item except the last, whose offsets are emptied
 * so nothing trails the list.
 */
final class LastItemSpacingDecoration extends ah {
    final TourEventViewAllFragment fragment;

    LastItemSpacingDecoration(TourEventViewAllFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final void a(Rect bounds, View view, RecyclerView recyclerView, RecyclerView.s state) {
        if (RecyclerView.d(view) == recyclerView.getAdapter().getItemCount() -1) {
            bounds.setEmpty();
        } else {
            super.a(bounds, view, recyclerView, state);
        }
    }
}
