/*
 * Records data-tone and text-tone broadcasts as log events, each stamped with the current time and
 * the listener's session id, and queues them in the persisted list kept by CachedEventLog.
 * Whenever that list grows, or the base class hears that a connection is up, onEventsChanged sends
 * a snapshot of every pending event through ApiClient. The sent events are dropped on success or
 * on any failure that is not an IOException, so only network errors leave them queued for the next
 * attempt.
 */
package com.garmevel.sdk.internal;

import android.content.Context;

import com.garmevel.sdk.GarmevelDataTone;
import com.garmevel.sdk.GarmevelTextTone;
import com.garmevel.sdk.internal.models.IntLogEvent;
import com.garmevel.sdk.internal.models.IntLogEventDataToneBroadcast;
import com.garmevel.sdk.internal.models.IntLogEventTextToneBroadcast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import retrofit2.Response;

public class BroadcastEventLog extends CachedEventLog {
    /**
     * Used as the key inside the GarmevelSession.PREFS_NAME preferences file, not as a file name
     * of its own.
     */
    private static String prefsName = GarmevelSession.PREFS_NAME + ".broadcastLog";

    /**
     * The super constructor restores stored events and calls onEventsChanged at once, so events
     * left from an earlier run are sent during construction.
     */
    BroadcastEventLog(Context context, String key, ContentListener listener) {
        super(context, key, prefsName, listener);
    }

    public void logDataTone(GarmevelDataTone dataTone, int duration, String rawMessage) {
        this.addEvent(new IntLogEventDataToneBroadcast(dataTone.getData(), duration, DateTime.now(), rawMessage, this.listener.getSessionId()));
    }

    public void logTextTone(GarmevelTextTone textTone, int duration, String rawMessage) {
        this.addEvent(new IntLogEventTextToneBroadcast(textTone.getText(), duration, DateTime.now(), rawMessage, this.listener.getSessionId()));
    }

    @Override
    public void onEventsChanged() {
        // This is a copy of the list. When the response arrives, the removal clears only the
        // events that were sent.
        final List<IntLogEvent> events = new ArrayList<IntLogEvent>(this.logEvents);

        if (events.size() > 0) {
            ApiClient.getInstance().sendLogs(events, new Callback<Void>() {
                @Override
                public void onResponse(boolean isSuccess, Throwable t, Response<Void> response) {
                    if (isSuccess) {
                        BroadcastEventLog.this.removeEvents(events);
                    } else {
                        // Only an IOException keeps the events for a retry. A null t is not an
                        // instance of anything, so an unsuccessful call with no throwable also
                        // discards them.
                        if (!IOException.class.isInstance(t)) {
                            BroadcastEventLog.this.removeEvents(events);
                        }
                    }
                }
            });
        }
    }
}
