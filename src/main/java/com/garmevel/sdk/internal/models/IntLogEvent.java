package com.garmevel.sdk.internal.models;

import org.joda.time.DateTime;

/**
 * A log event for the backend. Every field is a JSON scalar, as stored events are read back as
 * string maps.
 */
public class IntLogEvent {
    public String type;
    public String time;
    public String sessionId;

    protected IntLogEvent(String type, DateTime time, String sessionId) {
        this.type = type;
        this.time = time.toString();
        this.sessionId = sessionId;
    }
}
