/*
 * Data-tone log event tagged with LOG_TYPE, carrying the payload as Base64 text plus the tone's
 * duration and raw message.
 */
package com.garmevel.sdk.internal.models;

import android.util.Base64;

import org.joda.time.DateTime;

public class IntLogEventDataToneBroadcast extends IntLogEvent {
    public static String LOG_TYPE = "dataToneBroadcast";

    /**
     * Base64 of the payload.
     */
    public String data;
    public int duration;
    public String rawMessage;

    public IntLogEventDataToneBroadcast(byte[] data, int duration, DateTime time, String rawMessage, String sessionId) {
        super(LOG_TYPE, time, sessionId);
        // NO_WRAP keeps the text on one line: bytes 1, 2, 3 encode as AQID.
        this.data = Base64.encodeToString(data, Base64.NO_WRAP);
        this.duration = duration;
        this.rawMessage = rawMessage;
    }
}
