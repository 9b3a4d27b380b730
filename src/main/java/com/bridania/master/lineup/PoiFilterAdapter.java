/*
 * Binds a list of PoiFilter items to rows that show the filter name and a radio button. A row is
 * checked when its filter id equals the selectedId passed to the constructor. Tapping a row flips
 * that row's button and reports the filter's id and name to the listener. The adapter keeps the
 * list reference it is given, so the list must not be null, and changes to it need the usual
 * RecyclerView notify calls.
 */
package com.bridania.master.lineup;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;

import java.util.List;

public final class PoiFilterAdapter extends RecyclerView.Adapter<PoiFilterAdapter.FilterViewHolder> {
    private List<PoiFilter> filters;
    OnFilterSelectedListener listener;

    /**
     * This value stays fixed after construction; a tap changes only the tapped row's button, not
     * this field.
     */
    private long selectedId = -1;

    public interface OnFilterSelectedListener {
        void onFilterSelected(long filterId, String filterName);
    }

    final class FilterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cell;
        TextView categoryName;
        AppCompatRadioButton radioButton;

        FilterViewHolder(View v) {
            super(v);

            this.cell = (RelativeLayout) v.findViewById(AppResources.IdRes.cell);
            this.categoryName = (TextView) v.findViewById(AppResources.IdRes.category_name);
            this.radioButton = (AppCompatRadioButton) v.findViewById(AppResources.IdRes.radio_button);
        }
    }

    @Override
    public final long getItemId(int position) {
        // Returns the position, not the filter id.
        return (long) position;
    }

    @Override
    public final FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.filter_list_item, parent, false);
        return new FilterViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(FilterViewHolder v, int i) {
        final FilterViewHolder viewHolder = v;

        final PoiFilter filter = filters.get(i);
        // Null entries are skipped without binding.
        if (filter != null) {
            viewHolder.categoryName.setText(filter.name);
            viewHolder.radioButton.setChecked(selectedId == filter.id);
            // The listener captures this row's filter, so each rebind replaces it with the filter
            // now at that position.
            viewHolder.cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.radioButton.setChecked(! viewHolder.radioButton.isChecked());
                    listener.onFilterSelected(filter.id, filter.name);
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        return filters.size();
    }

    public PoiFilterAdapter(List<PoiFilter> items, long initSelectionId, OnFilterSelectedListener onFilterSelectedListener) {
        this.filters = items;
        this.selectedId = initSelectionId;
        this.listener = onFilterSelectedListener;
    }
}
