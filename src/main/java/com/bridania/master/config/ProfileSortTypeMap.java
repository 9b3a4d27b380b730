package com.bridania.master.config;

/**
 * Maps a profile tab (ProfileTabConfig, settings.ProfileTabs) to its sort-order key in
 * ProfileFragment.getSortLabelRes: the tab's value less one is its index here.
 */
public final class ProfileSortTypeMap {

    public static final int[] sortTypeMap = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
}
