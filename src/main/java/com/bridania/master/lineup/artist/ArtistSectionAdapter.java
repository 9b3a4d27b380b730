package com.bridania.master.lineup.artist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

/**
 * Section headers for the alphabetical artist list; a new header starts when the first letter
 * changes, ignoring a leading "the ".
 */
public final class ArtistSectionAdapter implements SectionedAdapter.SectionRule {
    private final LayoutInflater inflater;

    public ArtistSectionAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View bindView(final Object object, View view) {
        Artist artist = (Artist) object;
        if (view == null) {
            view = inflater.inflate(AppResources.LayoutIds.list_separator_default, null);
        }

        //From a high level, let's find out the first letter of our item
        //Get the title and change it to lower case
        String title = artist.getName().toLowerCase(Locale.getDefault());
        //Check to see if our title starts with "the ", if so we should skip it when setting the character
        if (title.startsWith("the ")) {
            title = title.substring(4, title.length());
        }
        // The name must have at least one character after "the " is removed, or charAt(0) throws.
        char firstChar = title.charAt(0);
        firstChar = Character.toUpperCase(firstChar);
        String firstLetter = String.valueOf(firstChar);
        TextView textView = (TextView) view.findViewById(AppResources.IdRes.text);
        textView.setText(firstLetter);
        return view;
    }

    @Override
    public final boolean isSameSection(Object object1, Object object2) {
        Artist artist1 = (Artist) object1, artist2 = (Artist) object2;
        // A null first artist means there is no previous row, so the first item always opens a
        // section.
        if (artist1 == null) {
            return true;
        }
        String s1 = artist1.getName(), s2 = artist2.getName();
        // A missing name on either side never starts a section, so that row joins the current one.
        if (s1 == null || s2 == null) {
            return false;
        }
        s1 = s1.toLowerCase(Locale.US);
        s2 = s2.toLowerCase(Locale.US);
        if (s1.startsWith("the ")) {
            s1 = s1.substring(4, s1.length());
        }
        if (s2.startsWith("the ")) {
            s2 = s2.substring(4, s2.length());
        }
        // Case is already folded, so "abba" and "ABC" share a section.
        return (s1.charAt(0) != s2.charAt(0));
    }
}
