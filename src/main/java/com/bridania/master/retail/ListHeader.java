package com.bridania.master.retail;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.POI;

import java.util.Locale;

/**
 * Letter headers for an alphabetical POI list; a new header starts when the first letter of the
 * title changes, ignoring a leading "the ".
 */
public final class ListHeader implements SectionedAdapter.SectionRule {
    private final LayoutInflater inflater;

    public ListHeader(FragmentActivity activity) {
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public final View bindView(Object item, View view) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_separator_default, null);
        }
        ((TextView) view.findViewById(R.id.text)).setText(firstLetter((POI) item));
        return view;
    }

    @Override
    public final boolean isSameSection(Object previousItem, Object currentItem) {
        // The first row always opens a section.
        if (previousItem == null) {
            return true;
        }
        return !firstLetter((POI) previousItem).equals(firstLetter((POI) currentItem));
    }

    private static String firstLetter(POI poi) {
        String title = poi.getTitle().toLowerCase(Locale.getDefault());
        if (title.startsWith("the ")) {
            title = title.substring(4);
        }
        return title.isEmpty() ? "" : String.valueOf(Character.toUpperCase(title.charAt(0)));
    }
}
