package com.bridania.master;

import android.content.Context;

import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.retail.poi.POIDetailActivity;

/**
 * The screen classes this app opens for the lineup, an artist, a point of interest and onboarding.
 */
public class ActivityRouter {

    public static Class<?> getActivityClass(Context context) {
        return LineupTabActivity.class;
    }

    public static Class<?> getArtistDetailActivity(Context context) {
        return ArtistDetailActivity.class;
    }

    public static Class<?> getPoiDetailActivity(Context context) {
        return POIDetailActivity.class;
    }

    public static Class<?> getOnboardingActivity(Context context) {
        return OnboardingActivity.class;
    }
}
