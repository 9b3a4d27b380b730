/*
 * Decides where event-type headers fall in a sectioned artist list and fills those header rows.
 * isSameSection compares two neighbouring artists by the name of their event type, ignoring case,
 * and bindView writes the event type name of an artist into a separator row, reusing a recycled
 * row when one is given.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

/**
 * Adapter for separating artists in the lineup by their event types.
 */
public final class ArtistSeparatorAdapter implements SectionedAdapter.SectionRule {

    private final LayoutInflater inflater;

    public ArtistSeparatorAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns true when a separator belongs between the two artists, i.e. when their event types differ.
     */
    @Override
    public boolean isSameSection(final Object object1, final Object object2) {
        // Both arguments must be Artist instances or the casts throw. A null first artist returns
        // true and a null second returns false, and a null event type name on either side also
        // returns false.
        final Artist artist1 = (Artist) object1;
        final Artist artist2 = (Artist) object2;
        if (artist1 == null) {
            return true;
        }
        if (artist2 == null) {
            return false;
        }
        String eventType1 = artist1.eventType.name;
        String eventType2 = artist2.eventType.name;
        if (eventType1 == null || eventType2 == null) {
            return false;
        }
        // Names are lower-cased in the US locale, so "Comedy" against "comedy" returns false and
        // "Comedy" against "Music" returns true.
        eventType1 = eventType1.toLowerCase(Locale.US);
        eventType2 = eventType2.toLowerCase(Locale.US);
        if (eventType1.toLowerCase().compareTo(eventType2.toLowerCase()) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public View bindView(final Object object, final View view) {
        View v = view;

        final Artist lineupArtist = (Artist) object;

        if (view == null) {
            v = inflater.inflate(AppResources.LayoutIds.list_separator_default, null);
        }

        // The event type object is read directly, so the artist passed in must have its eventType
        // set.
        final String eventType = lineupArtist.eventType.name;

        final TextView header = (TextView) v.findViewById(AppResources.IdRes.text);
        header.setText(eventType);

        return v;
    }
}
