/*
 * Exercises event reminders against the bundled package imported into fresh databases.
 * pickDuration opens AlarmScheduler's dialog on a plain activity, sets the TimePicker and clicks
 * OK, then asserts that the callback reported the event's ID. The tests read back the stored
 * EventAlert, the alarms on Robolectric's shadow AlarmManager (cancelled ones filtered out by
 * activeAlarms), the notification posted when an alarm fires, the message shown for an event that
 * has already ended, and rescheduleAll's handling of moved and missing events.
 */
package com.bridania.master.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.widget.TimePicker;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Event reminders: the "remind me before" dialog, the alarm it sets, the notification when it
 * fires, and how stored alerts follow changes to their events.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    private Database db;
    private Activity activity;
    private ShadowAlarmManager alarms;
    /**
     * IDs passed to onAlarm, in call order; pickDuration checks the last one.
     */
    private final List<Long> callbacks = new ArrayList<Long>();

    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        db = FreshDatabases.importBundledPackage();
        activity = Robolectric.setupActivity(Activity.class);
        // The shadow keeps every alarm that was set, so tests can peek at and fire them.
        alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void remindBeforeAnEventNotifiesAtThatTime() throws Exception {
        Event event = event(1001);
        // 1 hour 30 minutes is 5400 seconds before the start.
        pickDuration(event, 1, 30);

        EventAlert alert = EventAlert.load(1001);
        assertEquals(1, alert.hoursBefore);
        assertEquals(30, alert.minutesBefore);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Start times are in seconds and triggers in milliseconds: a start of 100000 gives (100000
        // - 5400) * 1000 = 94600000.
        assertEquals((event.getStartTime() - 5400) * 1000L, alarm.getTriggerAtMs());

        alarms.fireAlarm(alarm);
        // Runs the work that the fired alarm queued on the main looper, so the notification is
        // posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification ID is the event ID.
        Notification notification = shadowOf(notifications).getNotification(1001);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("The Tidewaters") && text.contains("Main Stage"));
    }

    @Test
    public void zeroDurationCancelsAndAnotherSetsAgain() throws Exception {
        Event event = event(1001);
        pickDuration(event, 2, 0);
        // A 0:00 pick removes the 2:00 alarm, yet pickDuration's check shows the callback still
        // reports the event ID.
        pickDuration(event, 0, 0);
        assertTrue(activeAlarms().isEmpty());
        // isSet is false whether the alert is gone or only marked removed.
        assertFalse(isSet(1001));

        pickDuration(event, 0, 15);
        assertEquals(15, EventAlert.load(1001).minutesBefore);
        assertTrue(isSet(1001));
        // Only the 15-minute alarm counts; the earlier one was cancelled.
        assertEquals(1, activeAlarms().size());
    }

    @Test
    public void finishedEventGetsAMessageInsteadOfThePicker() throws Exception {
        ContentValues ended = new ContentValues();
        // An end time one minute in the past makes event 1002 finished.
        ended.put("EndTime", TimeUtils.festivalTimeSeconds() - 60);
        db.update("Events", ended, "EventId=1002");
        Event event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, 1002, false);

        // A null callback is passed because no time is picked here.
        new AlarmScheduler(activity).showAlarmDialog(event, artist(102), null);

        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message is the already-played text formatted with artist 102's name.
        assertEquals(activity.getString(R.string.artist_detail_already_played, "Amara Quay"), message);
        assertTrue(activeAlarms().isEmpty());
    }

    @Test
    public void rescheduleAllFollowsMovedEventsAndDropsMissingOnes() throws Exception {
        // The stored start is one hour off, so rescheduleAll should correct it from the event.
        EventAlert moved = alert(1001, event(1001).getStartTime() - 3600);
        // Event 9999 is one the imported package does not hold.
        EventAlert missing = alert(9999, event(1001).getStartTime());
        moved.save();
        missing.save();

        AlarmScheduler.rescheduleAll();

        // The stored start now matches the event's current start time.
        assertEquals(event(1001).getStartTime(), EventAlert.load(1001).eventStartTime);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = activeAlarms();
        assertEquals(1, scheduled.size());
        // The alert's 10 minutes before gives a trigger of (start - 600) * 1000 ms, the only
        // active alarm.
        assertEquals((event(1001).getStartTime() - 600) * 1000L, scheduled.get(0).getTriggerAtMs());
        assertFalse(isSet(9999));
    }

    /**
     * Alarms whose intent was not cancelled; Android drops the others.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> activeAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> active = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Cancelled intents stay in the shadow's list, so they are filtered out here.
            if (!shadowOf(alarm.operation).isCanceled()) {
                active.add(alarm);
            }
        }
        return active;
    }

    private void pickDuration(Event event, int hours, int minutes) throws Exception {
        new AlarmScheduler(activity).showAlarmDialog(event, artist(event.getArtistId()), new AlarmScheduler.Callback() {
            @Override
            public void onAlarm(long alarmId) {
                callbacks.add(alarmId);
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        picker.setCurrentHour(hours);
        picker.setCurrentMinute(minutes);
        dialog.findViewById(R.id.ok).performClick();
        // The latest callback ID must equal the event ID, and this holds for every pick, including
        // 0:00.
        assertEquals(Long.valueOf(event.getId()), callbacks.get(callbacks.size() - 1));
    }

    /**
     * Whether the event has an alert the screens show as set.
     */
    private static boolean isSet(long eventId) {
        EventAlert alert = EventAlert.load(eventId);
        // A missing alert and one marked removed both count as not set.
        return alert != null && !alert.isRemoved;
    }

    private static EventAlert alert(long eventId, long startTime) {
        // Built unsaved, with a 10-minute lead, artist 101 and stage 1; the caller decides whether
        // to save it.
        EventAlert alert = new EventAlert();
        alert.eventId = eventId;
        alert.eventStartTime = startTime;
        alert.minutesBefore = 10;
        alert.artistId = 101;
        alert.stageId = 1;
        return alert;
    }

    private static Event event(long id) throws Exception {
        // Loads the event as a model; the boolean differs from the false used for event 1002
        // above.
        return (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, id, true);
    }

    private static Artist artist(long id) throws Exception {
        return (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST, id, true);
    }
}
