/*
 * A log event for a heard tone: it stores the tone's numeric ID and passes its fixed type name,
 * time and session to IntLogEvent.
 */
package com.garmevel.sdk.internal.models;

import org.joda.time.DateTime;

public class IntLogEventIDToneHeard extends IntLogEvent {
    public static String LOG_TYPE = "idToneHeard";

    public long toneId;

    public IntLogEventIDToneHeard(long toneId, DateTime time, String sessionId) {
        super(LOG_TYPE, time, sessionId);
        this.toneId = toneId;
    }
}
