/*
 * A log event for a text tone broadcast: it stores the text, an int duration and the raw message,
 * and passes its fixed type name, time and session to IntLogEvent.
 */
package com.garmevel.sdk.internal.models;

import org.joda.time.DateTime;

public class IntLogEventTextToneBroadcast extends IntLogEvent {
    public static String LOG_TYPE = "textToneBroadcast";

    public String text;
    public int duration;
    public String rawMessage;

    public IntLogEventTextToneBroadcast(String text, int duration, DateTime time, String rawMessage, String sessionId) {
        super(LOG_TYPE, time, sessionId);
        this.text = text;
        this.duration = duration;
        this.rawMessage = rawMessage;
    }
}
