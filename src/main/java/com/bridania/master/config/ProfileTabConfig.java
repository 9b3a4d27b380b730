package com.bridania.master.config;

/**
 * Profile tabs, by the sort-order key ProfileFragment.getSortLabelRes gives them: TabType for
 * artists (and the single About tab of parking), StageTabType for stages.
 */
public class ProfileTabConfig {

    public static final class TabType {
        public static final int ABOUT = 1;
        public static final int SCHEDULE = 2;
    }

    public static final class StageTabType {
        public static final int SCHEDULE = 8;
        public static final int ABOUT = 9;
    }
}
