/*
 * Keeps an in-memory list of log events mirrored into SharedPreferences as a set of JSON strings,
 * so pending events survive restarts. The constructor restores the stored events, registers a
 * local receiver that calls onEventsChanged on "ACTION_ACTIVE_CONNECTION_CONNECTED", and then
 * calls onEventsChanged once. addEvent and removeEvents rewrite the whole stored set after each
 * change, and addEvent also calls onEventsChanged. Subclasses override that hook to act on the
 * pending list; here it does nothing.
 */
package com.garmevel.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmevel.sdk.internal.models.IntLogEvent;
import com.garmevel.sdk.internal.models.IntLogEventDataToneBroadcast;
import com.garmevel.sdk.internal.models.IntLogEventIDToneHeard;
import com.garmevel.sdk.internal.models.IntLogEventTextToneBroadcast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CachedEventLog {
    protected Context context;
    protected ContentListener listener;
    /**
     * Replaced by the restored list in the constructor when one is stored. Subclasses read it
     * directly, and every change must be followed by saveEvents to stay persisted.
     */
    protected ArrayList<IntLogEvent> logEvents;
    protected String key;
    /**
     * A key inside the GarmevelSession.PREFS_NAME preferences file; each subclass passes its own
     * so that logs do not overwrite one another.
     */
    private String prefsKey;
    private Gson gson;
    private BroadcastReceiver receiver;

    protected CachedEventLog(Context context, String key, String prefsKey, ContentListener listener) {
        this.logEvents = new ArrayList<IntLogEvent>();
        this.gson = new Gson();

        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CachedEventLog.this.onEventsChanged();
            }
        };

        this.key = key;
        this.listener = listener;

        LocalBroadcastManager.getInstance(context).registerReceiver(this.receiver, new IntentFilter("ACTION_ACTIVE_CONNECTION_CONNECTED"));

        this.context = context;
        this.prefsKey = prefsKey;

        // loadEvents reads this.context and this.prefsKey, so it must run after both are assigned
        // above.
        ArrayList<IntLogEvent> events = this.loadEvents();
        if (events != null) {
            this.logEvents = events;
        }

        // This runs from the superclass constructor, before any subclass field initializers or
        // constructor body, so an override may rely only on state set here.
        this.onEventsChanged();
    }

    /**
     * Returns null when no set is stored under prefsKey. Stored entries of a type not named below
     * are read but not added.
     */
    private ArrayList<IntLogEvent> loadEvents() {
        ArrayList<IntLogEvent> logEvents = null;

        SharedPreferences preferences = this.context.getSharedPreferences(GarmevelSession.PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> set = preferences.getStringSet(this.prefsKey, null);

        if (set != null) {
            logEvents = new ArrayList<IntLogEvent>();
            Type type = new TypeToken<Map<String, String>>(){}.getType();

            for (String json : set) {
                // The map is parsed only to read the "type" field; the entry is then parsed a
                // second time into its concrete class.
                Map<String, String> map = this.gson.fromJson(json, type);

                String type1 = map.get("type");

                // ID tone heard events and data and text tone broadcast events are restored
                if (type1 != null && type1.equals(IntLogEventIDToneHeard.LOG_TYPE)) {
                    logEvents.add(this.gson.fromJson(json, IntLogEventIDToneHeard.class));
                } else if (IntLogEventDataToneBroadcast.LOG_TYPE.equals(type1)) {
                    logEvents.add(this.gson.fromJson(json, IntLogEventDataToneBroadcast.class));
                } else if (IntLogEventTextToneBroadcast.LOG_TYPE.equals(type1)) {
                    logEvents.add(this.gson.fromJson(json, IntLogEventTextToneBroadcast.class));
                }
            }
        }

        return logEvents;
    }

    protected void saveEvents() {
        // A set keeps one copy of equal strings, so two events that serialize to identical JSON
        // are stored as a single entry.
        HashSet<String> set = new HashSet<String>();

        for (IntLogEvent logEvent : this.logEvents) {
            set.add(this.gson.toJson(logEvent));
        }

        SharedPreferences preferences = this.context.getSharedPreferences(GarmevelSession.PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(this.prefsKey, set);
        // apply commits the write asynchronously, so the stored set may lag the in-memory list for
        // a short time.
        editor.apply();
    }

    protected void addEvent(IntLogEvent event) {
        this.logEvents.add(event);

        this.saveEvents();
        this.onEventsChanged();
    }

    protected void removeEvents(List<IntLogEvent> eventsToRemove) {
        // removeAll drops every element that equals one in the snapshot. Events added after the
        // snapshot was taken stay queued.
        this.logEvents.removeAll(eventsToRemove);

        this.saveEvents();
    }

    /**
     * Hook called after each addEvent, once at construction and on each connection broadcast; the
     * default does nothing.
     */
    public void onEventsChanged() {

    }
}
