package com.bridania.master.settings;

/**
 * The tabs of a point of interest's profile, by the sort-order key ProfileFragment.getSortLabelRes
 * gives them.
 */
public class ProfileTabs {

    public static final class POITabType {
        public static final int MENU = 4;
        public static final int ABOUT = 5;
        public static final int REVIEWS = 7;
    }
}
