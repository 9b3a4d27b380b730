/*
 * Splits an event list into headers by start time and draws each header. isSameSection returns
 * true when the earlier event is null or when the two start times differ. bindView inflates a
 * small separator when none is recycled and shows the start time as "TBD", a 12-hour time or a
 * 24-hour time, depending on config flags.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;
import com.bridania.master.view.FestTextView;

public final class EventTimeSeparatorAdapter implements SectionedAdapter.SectionRule<Event> {

    private final LayoutInflater inflater;

    public EventTimeSeparatorAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The previous event may be null for the first item, but nextEvent must not be null. Start
     * times are compared exactly, so two events match only when their getStartTime values are
     * equal.
     */
    public static boolean isDifferentEvent(Event previousEvent, Event nextEvent) {
        return previousEvent == null || previousEvent.getStartTime() != nextEvent.getStartTime();
    }

    @Override
    public boolean isSameSection(Event a, Event b) {
        return isDifferentEvent(a, b);
    }

    public final View bindEvent(Event event, View separatorView) {
        if (separatorView == null) {
            separatorView = inflater.inflate(AppResources.LayoutIds.list_separator_small, null);
        }

        long eventStartTime = event.getStartTime();
        FestTextView timeText = (FestTextView) separatorView.findViewById(AppResources.IdRes.text);
        // With the 24-hour flag off, AM/PM formatting is used. The app-wide TBD flag replaces the
        // time with "TBD" in every header, whatever the format.
        if (! AppSettings.getGlobalConfig().getBoolean(AppResources.FeatureFlags.GP_24_HOUR_TIME_ENABLED)) {
            timeText.setText(AppSettings.getAppConfig().isTimeTbd() ? "TBD" : AppUtils.formatTimeAmPm(eventStartTime));
        } else {
            timeText.setText(AppSettings.getAppConfig().isTimeTbd() ? "TBD" : AppUtils.formatTime(eventStartTime));
        }
        // The tag holds the start time as a Long, the same value that was formatted.
        separatorView.setTag(eventStartTime);

        return separatorView;
    }

    @Override
    public View bindView(Event event, View sectionView) {
        return bindEvent(event, sectionView);
    }
}
