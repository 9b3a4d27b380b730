/*
 * Supplies list rows for a BaseAdapter-backed view from an EventCollection, rendering each event's
 * name, optional stage, formatted start time, up to three participants, a tickets button and an
 * alert into tour_event_list_item. getView reuses convertView when given one, reading its
 * EventItemHolder from the view's tag, and only inflates and tags a new row otherwise. Stage names
 * and artists come from maps keyed by event id, and festival time decides whether tickets and
 * alerts still show. A row tap queries the event's artist id and hands both ids to the listener,
 * while a tickets tap records analytics and opens WebActivity.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.FestLinearLayout;
import com.bridania.master.web.WebActivity;

import java.util.List;

public final class TourEventListAdapter extends BaseAdapter {
    /**
     * Called with the tapped event's id and the artist id fetched for it when the tap happens.
     */
    public interface EventClickListener {
        void onEventClick(long eventId, long artistId);
    }

    /**
     * Holds the row's subviews, stored as the row's tag, so a recycled row needs no view lookups.
     */
    private static final class EventItemHolder {
        public TextView nameText;

        public LinearLayout stageLayout;
        public TextView stageText;
        public LinearLayout participantsLayout;
        public TextView participantsText;
        public TextView startTimeText;
        public TextView ticketStatusText;
        public FestLinearLayout ticketsButton;
        public LinearLayout alertLayout;
        public TextView alertText;

        public EventItemHolder(View v) {
            this.nameText = (TextView)v.findViewById(R.id.event_list_item_name);

            this.stageText = (TextView)v.findViewById(R.id.event_list_item_stage);
            this.startTimeText = (TextView)v.findViewById(R.id.event_list_item_start_time);
            this.ticketStatusText = (TextView)v.findViewById(R.id.event_list_item_ticket_status);

            this.ticketsButton = (FestLinearLayout)v.findViewById(R.id.event_list_item_get_tickets);

            this.alertText = (TextView)v.findViewById(R.id.event_list_item_alert);
            this.participantsText = (TextView)v.findViewById(R.id.event_list_item_participants);

            this.stageLayout = (LinearLayout)v.findViewById(R.id.stage_layout);
            this.participantsLayout = (LinearLayout)v.findViewById(R.id.participants_layout);
            this.alertLayout = (LinearLayout)v.findViewById(R.id.alert_layout);
        }
    }

    /**
     * Only formatArtists uses this, to load the "more" string.
     */
    private Context context;
    /**
     * Not copied; getCount, getItem and getView all read it live, so its events list must stay
     * non-null and match what the list view last counted.
     */
    private EventCollection lineupData;
    /**
     * A null listener is tolerated: taps then still query the artist id but notify no one.
     */
    private EventClickListener clickListener;

    /**
     * Adapter constructor
     * @param context Used to load string resources
     * @param lineupData Festival Lineup Data
     * @param clickListener Listener that will be notified when items are clicked.
     */
    public TourEventListAdapter(Context context, EventCollection lineupData, final EventClickListener clickListener) {
        this.context = context;
        this.lineupData = lineupData;
        this.clickListener = clickListener;
    }

    @Override
    public final int getCount() {
        return this.lineupData.events.size();
    }

    @Override
    public final Object getItem(int position) {
        return getEvent(position);
    }

    private Event getEvent(int position) {
        return this.lineupData.events.get(position);
    }

    @Override
    public final long getItemId(int position) {
        Event event = this.getEvent(position);
        return event.getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        EventItemHolder holder;
        final Event event = this.lineupData.events.get(position);

        // The tag is set only when the row is inflated here, so every recycled convertView is
        // assumed to have come from this method and to carry an EventItemHolder.
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_event_list_item, parent, false);
            holder = new EventItemHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (EventItemHolder)convertView.getTag();
        }


        holder.nameText.setText(event.getName());


        // Each optional section is set to VISIBLE or GONE on every call, because a recycled row
        // otherwise keeps what it showed for its previous event.
        if (this.lineupData.stageNames != null && this.lineupData.stageNames.containsKey(event.getId())) {
            String stageName = this.lineupData.stageNames.get(event.getId());

            if ((stageName != null) && (!stageName.isEmpty())) {
                holder.stageText.setText(stageName);
                holder.stageText.setVisibility(View.VISIBLE);
            }
            else {
                holder.stageText.setVisibility(View.GONE);
            }
        }
        else {
            holder.stageText.setVisibility(View.GONE);
        }

        // Day, date and time; the time is replaced by "TBD" when the schedule is not final
        String time = AppUtils.formatDayOfWeekAbbreviated(event.getStartTime());
        time += ", " + AppUtils.formatDate(event.getStartTime()) + " \u00b7 ";
        // With 24-hour time off, the compact AM/PM time is lowercased; with it on, formatTime's
        // result is used unchanged. Either way a TBD schedule keeps day and date but replaces the
        // time.
        if (!AppSettings.getGlobal().getBoolean(R.bool.GP_24_HOUR_TIME_ENABLED)) {
            time += AppSettings.getCurrent().isScheduleTbd() ?
                    "TBD" :
                    AppUtils.formatTimeAmPmCompact(event.getStartTime()).toLowerCase();
        } else {
            time += AppSettings.getCurrent().isScheduleTbd() ?
                    "TBD" :
                    AppUtils.formatTime(event.getStartTime());
        }

        holder.startTimeText.setText(time);

        if (this.lineupData.artistsByEvent != null && this.lineupData.artistsByEvent.containsKey(event.getId())) {
            List<Artist> eventArtists = this.lineupData.artistsByEvent.get(event.getId());
            // The section appears only if the event allows participants and its list is non-empty.
            if (event.showParticipants && eventArtists.size() > 0) {
                holder.participantsLayout.setVisibility(View.VISIBLE);
                holder.participantsText.setText(formatArtists(eventArtists));
            }
            else {
                holder.participantsLayout.setVisibility(View.GONE);
            }
        }
        else {
            holder.participantsLayout.setVisibility(View.GONE);
        }

        // Tickets show only for an event not yet started, with tickets enabled and a URL of at
        // least two characters.
        if (!isPast(event.getStartTime()) && event.ticketsEnabled && null != event.ticketUrl && event.ticketUrl.length() > 1) {
            holder.ticketsButton.setVisibility(View.VISIBLE);
            holder.ticketsButton.setTag(event.ticketUrl);
            // Replaced on each call, so the captured event always belongs to the position just
            // bound.
            holder.ticketsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title comes from the global AppContext, while the analytics strings come
                    // from the tapped view's context.
                    String title = AppContext.context.getResources().getString(R.string.get_tickets_text);
                    AnalyticsTracker.trackEventWithValue(v.getContext(),
                            v.getContext().getString(R.string.analytics_category_buy_tickets),
                            v.getContext().getString(R.string.analytics_action_click),
                            event.getName(),
                            event.getId());
                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("title_string", title);
                    intent.putExtra("webview_url", event.ticketUrl);
                    v.getContext().startActivity(intent);
                }
            });
        }
        else {
            holder.ticketsButton.setVisibility(View.GONE);
        }

        if (!isPast(event.getStartTime()) && event.alertMessage != null && !event.alertMessage.isEmpty()) {
            holder.alertLayout.setVisibility(View.VISIBLE);
            holder.alertText.setText(event.alertMessage);
        }
        else {
            holder.alertLayout.setVisibility(View.GONE);
        }

        // Set on every call so a reused row reports the event currently bound to it; the artist id
        // is resolved only on tap, against whichever database is active then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long artistId = ModelQueries.getArtistIdForEvent(DatabaseProvider.getActiveAppDatabase(), event.getId());

                if (TourEventListAdapter.this.clickListener != null) {
                    TourEventListAdapter.this.clickListener.onEventClick(event.getId(), artistId);
                }

            }
        });

        return convertView;
    }

    /**
     * An event starting exactly at the current festival second is not past, as the comparison is
     * strictly greater.
     */
    private static boolean isPast(long eventAt) {
        long festivalNow = TimeUtils.festivalTimeSeconds();
        return (festivalNow > eventAt);
    }

    // Lists up to three artist names, followed by a count of the rest
    private String formatArtists(List<Artist> artists) {
        // With seven artists, numberToShow is 3 and remainder 4, giving "A, B, C + 4 " plus the
        // "more" string; with exactly three, remainder is 0 and no suffix is added.
        int numberToShow = artists.size() > 3 ? 3 : artists.size();
        int remainder = artists.size() - numberToShow;

        String artistString = "";
        for (int i = 0; i < numberToShow; i++) {
            artistString += artists.get(i).getName();
            if (i < numberToShow-1) {
                artistString += ", ";
            }
        }

        if (remainder > 0) {
            artistString += " + " + remainder + " " + context.getString(R.string.more);
        }

        return artistString;
    }

}
