package com.bridania.master.discover;

import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.TimeUtils;

import java.util.List;

/**
 * The discover (pre-festival) period runs until the first festival day begins.
 */
public class DiscoverUtils {

    /**
     * The begin of the first schedule day in milliseconds, or 0 when there are no days.
     */
    public static long getStartTimeMillis() {
        List<ScheduleDay> days = ScheduleDay.getAllScheduleDays();
        return days.isEmpty() ? 0 : days.get(0).begin * 1000L;
    }

    public static boolean isDiscoverActive() {
        return getStartTimeMillis() > TimeUtils.userTimeSeconds() * 1000L;
    }
}
