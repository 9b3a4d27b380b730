/*
 * Converts the current device time and given timestamps between the device zone, the fixed
 * America/Chicago zone and the festival zone from the app config. Times are in Unix seconds and
 * zone offsets in milliseconds. adjustedServerSeconds is the base for the server date, the
 * festival calendar and festivalTimeSeconds.
 */
package com.bridania.master.util;

import android.util.Log;

import com.bridania.master.settings.AppSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {

    public static final TimeZone CST_ZONE;
    public static final TimeZone UTC_ZONE;

    static {
        CST_ZONE = TimeZone.getTimeZone("America/Chicago");
        UTC_ZONE = TimeZone.getTimeZone("UTC");
    }

    public static long serverTimeSeconds() {
        return adjustedServerSeconds();
    }

    public static long serverTimeMillis() {
        return adjustedServerSeconds() * 1000L;
    }

    /**
     * With the device at UTC+1 and Chicago at UTC-6, offset is -25,200,000 ms, so 25,200 seconds
     * are added to the device time.
     */
    private static long adjustedServerSeconds() {
        long userTime = userTimeSeconds();

        int offset = CST_ZONE.getOffset(userTime * 1000L) - TimeZone.getDefault().getOffset(userTime * 1000L);
        Log.d("TimeUtils", "STEP 2: Get server to user offset | TimeUtils - Offset: " + offset / 3600000L);
        long serverTime = userTime - (offset / 1000L);
        return serverTime;
    }

    public static long festivalTimeSeconds() {
        final long adjustedServerSeconds = adjustedServerSeconds();

        Log.d("TimeUtils", "STEP 3: Find the user's equivalent server time | TimeUtils - Current user time (CST): " + AppUtils.formatTimeWithDate(adjustedServerSeconds));

        final long nowMillis = System.currentTimeMillis() / 1000L;

        // Offsets are taken at the current instant; a festival zone at UTC+2 with the device at
        // UTC+1 gives 3,600,000 ms, added in milliseconds before dividing back to seconds.
        int offsetToApply = festivalOffset(nowMillis) - userOffset(nowMillis);

        Log.d("TimeUtils", "STEP 4: Get the user to festival offset | TimeUtils - User to festival offset: " + offsetToApply / 3600000L);

        long adjustedTime = adjustedServerSeconds * 1000L + offsetToApply;
        final long result = adjustedTime / 1000L;

        Log.d("TimeUtils", "STEP 5: Add the festival offset to the user time | TimeUtils - Combined time: " + adjustedTime + " " + AppUtils.formatTimeWithDate(result));

        return result;
    }

    public static Date getServerDate() {
        Date date = new Date(adjustedServerSeconds() * 1000L);
        return date;
    }

    public static Calendar getFestivalCalendar() {
        Calendar cal = Calendar.getInstance(CST_ZONE, Locale.getDefault());
        cal.setTime(getServerDate());
        return cal;
    }

    public static long toCstSeconds(long timeSeconds) {
        // Offsets are taken at timeSeconds itself; with the device at UTC+1 and Chicago at UTC-6,
        // (3,600,000 + 21,600,000) / 1000 = 25,200 seconds are subtracted.
        return timeSeconds - (userOffset(timeSeconds) - cstOffset(timeSeconds)) / 1000L;
    }

    public static long userTimeSeconds() {
        final long resultMillis = System.currentTimeMillis() / 1000L;

        Log.d("TimeUtils", "STEP 1: Get the current user time | TimeUtils - User time: " + AppUtils.formatTimeWithDate(resultMillis));
        return System.currentTimeMillis() / 1000L;
    }

    private static int cstOffset(long timeSeconds) {
        return CST_ZONE.getOffset(timeSeconds * 1000L);
    }

    private static int userOffset(long timeSeconds) {
        return TimeZone.getDefault().getOffset(timeSeconds * 1000L);
    }

    private static int festivalOffset(long timeSeconds) {
        return AppSettings.getAppConfig().getTimeZone().getOffset(timeSeconds * 1000L);
    }

    public static long toFestivalSeconds(long timeSeconds) {
        final long nowMillis = System.currentTimeMillis() / 1000L;
        // Unlike toCstSeconds, the offsets come from the current instant rather than from
        // timeSeconds, and the difference is subtracted in milliseconds before dividing.
        return (timeSeconds * 1000L - (festivalOffset(nowMillis) - cstOffset(nowMillis))) / 1000L;
    }

}
