/*
 * Wraps a list of EventType in one of two modes fixed at construction. The list constructor draws
 * its own rows with a name and a colour bar. The spinner constructor sets customLayout and leaves
 * row drawing to SelectableAdapter, supplying the texts through the getItemText family. Selection
 * state is kept in the lineup filter settings, keyed by event type id, so isSelected and
 * setSelected both go through getItemId.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.AdapterListeners;
import com.bridania.master.adapter.SelectableAdapter;
import com.bridania.master.model.EventType;
import com.bridania.master.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Event types, either as the rows of the event type list (one row per type, its id as item id)
 * or as the lineup's filter spinner, whose check boxes switch the types on and off in the lineup
 * filter settings.
 */
public final class EventTypeAdapter extends SelectableAdapter {

    /**
     * Called after each selection change with the position and true, whatever the new checked
     * value is.
     */
    public AdapterListeners.ItemSelectedListener itemSelectedListener;

    private final List<EventType> eventTypes;
    private final boolean filterSpinner;
    /**
     * Only the spinner constructor sets this, and getItemText and getItemSecondaryText read it, so
     * those two belong to spinner mode.
     */
    private Context context;

    public EventTypeAdapter(ArrayList<EventType> eventTypes) {
        // A null list becomes an empty one, which gives zero rows.
        this.eventTypes = eventTypes != null ? eventTypes : new ArrayList<EventType>();
        this.filterSpinner = false;
    }

    public EventTypeAdapter(FragmentActivity activity, EventTypeLineupLoader.EventTypeResult eventTypeResult) {
        this.eventTypes = eventTypeResult.eventTypes;
        this.filterSpinner = true;
        this.context = activity;
        customLayout = true;
    }

    @Override
    public int getCount() {
        return eventTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return eventTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return eventTypes.get(position).getId();
    }

    @Override
    public boolean isSelected(int position) {
        // Read from the settings on each call, so a change made elsewhere shows on the next
        // redraw.
        return AppSettings.getLineupFilterSettings().isEventTypeEnabled(getItemId(position));
    }

    @Override
    protected void setSelected(int position, boolean selected) {
        AppSettings.getLineupFilterSettings().setEventTypeEnabled(getItemId(position), selected);
    }

    @Override
    protected void onSelectionChanged(int position, boolean checked) {
        super.onSelectionChanged(position, checked);
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(position, true);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (filterSpinner) {
            // Spinner rows are drawn by SelectableAdapter from the getItemText family.
            return super.getView(position, convertView, parent);
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
            // The image is hidden once, when the row is inflated; recycled rows are already
            // hidden.
            convertView.findViewById(R.id.event_list_item_image).setVisibility(View.GONE);
        }

        final EventType eventType = eventTypes.get(position);
        ((TextView) convertView.findViewById(R.id.event_list_item_name)).setText(eventType.name);

        final View sideColor = convertView.findViewById(R.id.event_type_side_color);
        if (TextUtils.isEmpty(eventType.color)) {
            // INVISIBLE keeps the bar's space in the layout, unlike GONE.
            sideColor.setVisibility(View.INVISIBLE);
        } else {
            final String color = eventType.color.trim();
            // Color.parseColor needs a leading '#', so "ff0000" becomes "#ff0000"; parseColor
            // throws for a string it cannot read as a colour.
            sideColor.setBackgroundColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
            sideColor.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public CharSequence getItemText(int position) {
        // Every position shows the same filter label.
        return context.getString(R.string.filter);
    }

    /**
     * The names of the types switched on, or "all" when every type or none is on.
     */
    @Override
    public CharSequence getItemSecondaryText(int position) {
        final List<String> names = new ArrayList<String>();
        for (int i = 0; i < eventTypes.size(); i++) {
            if (isSelected(i)) {
                names.add(eventTypes.get(i).name);
            }
        }
        if (names.isEmpty() || names.size() == eventTypes.size()) {
            return context.getString(R.string.all_categories);
        }
        // With types A, B, C and D and only B and D switched on, this returns "B, D".
        return TextUtils.join(", ", names);
    }

    @Override
    public CharSequence getPrimaryText(int position) {
        return eventTypes.get(position).name;
    }

    @Override
    public CharSequence getDropDownSecondaryText(int position) {
        // Drop-down rows have no second line.
        return null;
    }
}
