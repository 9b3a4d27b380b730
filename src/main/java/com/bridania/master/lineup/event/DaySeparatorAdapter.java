package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splits an event list into per-day sections, using the days that had events when this adapter was
 * built.
 */
public final class DaySeparatorAdapter implements SectionedAdapter.SectionRule<Event> {

    private final LayoutInflater inflater;
    private final List<ScheduleDay> days;
    private Context context;

    public DaySeparatorAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.days = new ArrayList<ScheduleDay>();
        // Read once here; days added to the database later are not seen until a new adapter is
        // built.
        days.addAll(ScheduleDay.getDaysWithEvents());
        this.context=context;
    }

    /** Find day which contains the given timestamp. */
    private ScheduleDay findDay(long timestamp) {
        for (ScheduleDay d : days) {
            // Both bounds are inclusive, and if days overlap the first in list order wins.
            if (d.begin <= timestamp && timestamp <= d.end) {
                return d;
            }
        }
        return null;
    }

    /** Returns ID of a day which contains the given timestamp, or 9 if no known day contains it. */
    private long getDayId(long timestamp) {
        ScheduleDay d = findDay(timestamp);
        return d == null ? 9 : d.getId();
    }

    /** Returns true when a new section starts: the first event is null, or both events
     * fall on known but different ScheduleDay entities. */
    @Override
    public boolean isSameSection(Event neighborA, Event neighborB) {
        if (neighborA == null) {
            return true;
        }

        // Each event is placed by its start time alone, even if it runs past that day's end.
        ScheduleDay dayA = findDay(neighborA.getStartTime());
        ScheduleDay dayB = findDay(neighborB.getStartTime());
        // If either event falls outside every known day, no new section starts.
        if (dayA == null || dayB == null) {
            return false;
        }

        return dayA.getId() != dayB.getId();
    }

    @Override
    public View bindView(Event event, View sectionView) {
        if (sectionView == null) {
            sectionView = inflater.inflate(AppResources.LayoutIds.list_separator_day, null);
        }

        ScheduleDay day = findDay(event.getStartTime());
        TextView textView = (TextView) sectionView.findViewById(AppResources.IdRes.text);
        String text = "";
        // A non-empty day title takes priority over the formatted date.
        if (day != null && day.title != null && !day.title.isEmpty()) {
            text = day.title;
        } else {
            String dayFormat = context.getString(AppResources.StringRes.event_day_seperator_format);
            SimpleDateFormat formatter = new SimpleDateFormat(dayFormat, Locale.getDefault());
            // Formatting in TimeUtils.CST_ZONE rather than the device zone keeps the header on the
            // same calendar day everywhere.
            formatter.setTimeZone(TimeUtils.CST_ZONE);

            // With no matching day the event's own start time is formatted. Otherwise day.begin is
            // used; it is in seconds like getStartTime(), so it is scaled to milliseconds:
            // 1,700,000,000 s becomes 1,700,000,000,000 ms.
            if (day == null) {
                //If we don't know which day it is based on our db, use the given timestamp
                text = formatter.format(event.getStartTimeMillis());
            } else {
                //If we DO know what the day is, use that data, and convert to millis
                text = formatter.format(day.begin * 1000L);
            }
        }

        textView.setText(text);
        return sectionView;
    }
}
