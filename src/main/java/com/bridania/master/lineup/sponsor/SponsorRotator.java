/*
 * Rotates sponsor banners through an ImageView in round-robin order. The first call to either
 * public method creates a private instance whose constructor loads every Sponsors row into a
 * static list and resets the static index. showNextSponsor wraps the index, loads the sponsor
 * image, sets a click handler that logs a click and opens the sponsor URL, logs a view, and
 * advances the index. The list is loaded only once, when the instance is first created.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Sponsor;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;

public final class SponsorRotator {
    /**
     * Exists only so its constructor runs once; all state lives in the static fields.
     */
    private static SponsorRotator instance;

    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new SponsorRotator();
        }
    }

    /**
     * Index of the sponsor the next call will show; it can equal sponsors.size() until the next
     * call wraps it.
     */
    public static int sponsorIndex;
    public static ArrayList<Sponsor> sponsors;

    /**
     * Returns true if there are images available to be loaded
     */
    public static boolean hasSponsors() {
        // Callers should check this first: with an empty list, showNextSponsor fails on get(0).
        ensureInstance();
        return !sponsors.isEmpty();
    }

    /**
     * Shows the next sponsor's image in the given view and returns that sponsor
     */
    public static synchronized Sponsor showNextSponsor(ImageView image, final Context context) {
        ensureInstance();

        // Wraps to the start once past the end. Example: with 3 sponsors, calls show 0, 1, 2, then
        // 0 again.
        if (sponsorIndex == sponsors.size()) {
            sponsorIndex = 0;
        }

        final com.bridania.master.model.Sponsor sponsor = sponsors.get(sponsorIndex);
        String name = sponsor.sponsorName;
        final String url = sponsor.sponsorUrl;

        // Replaces any earlier listener on the view, so a click always goes to the sponsor
        // currently shown.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                AnalyticsTracker.trackEventWithLabel(context, context.getResources().getString(AppResources.StringRes.analytics_category_sponsor),
                        context.getResources().getString(AppResources.StringRes.analytics_action_click), sponsor.sponsorName);

                // With no URL, a click is only tracked.
                if (url != null) {
                    String actualURL = url;

                    if (!actualURL.contains("http://") && !actualURL.contains("https://")) actualURL = "http://" + url;

                    Intent browserIntent = WebActivity.newIntent(context, actualURL, sponsor.sponsorName);
                    context.startActivity(browserIntent);

                }
            }
        });

        ImageLoader.loadImage(image.getContext(), sponsors.get(sponsorIndex).sponsorImage2x, image);

        AnalyticsTracker.trackEventWithLabel(context,
                context.getResources().getString(AppResources.StringRes.analytics_category_sponsor),
                context.getResources().getString(AppResources.StringRes.analytics_action_view),
                sponsor.sponsorName);

        // Advanced only after the image and analytics calls, so this call's sponsor matches the
        // one returned.
        sponsorIndex++;

        return sponsor;
    }

    private SponsorRotator() {
        sponsorIndex = 0;
        loadSponsors();
    }

    private static void loadSponsors() {
        sponsors = new ArrayList<Sponsor>();

        // Reads every row and maps each through the Sponsor schema; the cursor is closed in
        // finally even if mapping throws.
        final Cursor cursor = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT * FROM Sponsors");
        try {
            if (cursor.moveToFirst()) {
                do {
                    Sponsor sponsor = (Sponsor) Sponsor.SCHEMA.fromCursor(cursor);
                    sponsors.add(sponsor);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
    }
}
