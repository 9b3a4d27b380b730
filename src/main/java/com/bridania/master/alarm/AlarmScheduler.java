/*
 * Lets the user choose how long before an event to be alerted, saves that choice as an EventAlert
 * and arms an AlarmManager broadcast to NotificationReceiver at the resulting time.
 * showAlarmDialog first clears any existing alarm for the event. It then either reports that the
 * event has ended, or opens a time picker whose OK button saves and schedules a new alert, or
 * cancels it when 0:00 is chosen. Scheduling and cancelling build matching PendingIntents keyed by
 * the event id, so re-arming an event replaces its earlier alarm. rescheduleAll walks every stored
 * alert, re-arms those whose event start time changed and cancels those whose event is gone or
 * fails to load.
 */
package com.bridania.master.alarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelCacheManager;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.NotificationReceiver;
import com.bridania.master.util.TimeUtils;

import java.util.Calendar;
import java.util.List;

public class AlarmScheduler {

    public static final String TAG = AlarmScheduler.class.getSimpleName();
    
    /**
     * Used for strings, dialogs, intents and the alarm service; rescheduleAll builds instances
     * from AppContext.context and only schedules or cancels with them, never showing a dialog.
     */
    private Context context;
    
    public AlarmScheduler(Context context) {
        this.context = context;
    }
    
    /**
     * Receives the event id once when the picker opens and again after OK is pressed.
     */
    public interface Callback {
        void onAlarm(long alarmId);
    }
    
    public final void showAlarmDialog(final Event event, final Artist artist, final Callback callback) {
        // The existing alarm is cancelled before anything else, so closing the picker without
        // pressing OK leaves the event with no alarm.
        cancelAlarm(event.getId());
        // Both sides are in seconds; once the event's end time has passed, only a message is shown
        // and the callback is not invoked.
        if (TimeUtils.festivalTimeSeconds() >= event.getEndTime()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.artist_detail_already_played, artist.getName()));
            builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.time_picker_dialog);
            final TextView titleView = (TextView) dialog.findViewById(R.id.title);
            final Button okButton = (Button) dialog.findViewById(R.id.ok);
            final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
            // The 24-hour picker is used as a duration before the start, not a clock time, and it
            // starts at 0:00, which means no alert.
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(0);
            timePicker.setCurrentMinute(0);
            titleView.setText(context.getString(R.string.duration_title1) + " " + timePicker.getCurrentHour() + " " + context.getString(R.string.duration_title2) + " " +
                    timePicker.getCurrentMinute() + " " + context.getString(R.string.duration_title3));
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public final void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // Minutes are zero-padded, so 1 hour 5 minutes shows "1 ... 05 ...".
                    titleView.setText(context.getString(R.string.duration_title1) + " " + hourOfDay + " " + context.getString(R.string.duration_title2) + " " + AlarmScheduler.this.formatTime(minute)
                            + " " + context.getString(R.string.duration_title3));
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    int hours = timePicker.getCurrentHour();
                    int minutes = timePicker.getCurrentMinute();
                    
                    // Picking 0:00 is how the user clears an alert; cancelAlarm marks the stored
                    // alert removed.
                    if ((hours == 0) && (minutes == 0)) {
                        AlarmScheduler.this.cancelAlarm(event.getId());
                    } else {
                        AnalyticsTracker.trackEventWithLabel(
                                v.getContext(),
                                context.getString(R.string.analytics_category_event_details) + " " + artist.getName(),
                                context.getString(R.string.analytics_action_event_schedule),
                                context.getString(R.string.analytics_label_alert_set)
                        );
                        EventAlert alert = new EventAlert();
                        alert.eventId = event.getId();
                        // The start time is stored with the alert so rescheduleAll can notice when
                        // the event later moves.
                        alert.eventStartTime = event.getStartTime();
                        alert.hoursBefore = hours;
                        alert.minutesBefore = minutes;
                        alert.artistId = artist.getId();
                        alert.stageId = event.getStageId();
                        alert.save();
                        // The cache may still hold this event's cancelled alert.
                        ModelCacheManager.getInstance().put(Model.ModelType.EVENT_ALERT, alert);
                        
                        // Armed only after the alert is saved and cached, so the stored record
                        // matches the pending alarm.
                        AlarmScheduler.this.scheduleAlarm(alert);
                    }

                    dialog.dismiss();
                    callback.onAlarm(event.getId());
                }
            });
            dialog.show();
            // This runs as soon as the dialog opens, before the user has chosen anything.
            callback.onAlarm(event.getId());
        }
    }
    
    /**
     * Pads to two digits: 7 gives "07", 42 gives "42".
     */
    private String formatTime(int time) {
        String s = "";
        if (time < 10) {
            s += "0";
        }
        s += time;
        return s;
    }

    public final void cancelAlarm(long eventId) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        // Same receiver class and the event id (narrowed to int) as request code as in
        // scheduleAlarm; extras do not count when PendingIntents are matched, so this finds the
        // armed one. With flags 0 one is created if none exists and then cancelled at once.
        PendingIntent sender = PendingIntent.getBroadcast(context, (int) eventId, intent, 0);

        sender.cancel();

        // A stored alert is kept and flagged removed rather than deleted; when none exists, the
        // alarm is cleared from the alarm preferences instead.
        EventAlert eventAlert = EventAlert.load(eventId);
        if (eventAlert != null) {
            eventAlert.isRemoved = true;
            eventAlert.save();
        } else {
            // For backwards compatibility, delete previously store sharedPreferences alarms without creating an EventAlert
            AppSettings.getAlarmPreferences().removeAlarm(eventId);
        }
    }

    public final void scheduleAlarm(EventAlert eventAlert) {
        // Set the alarm to start at the selected time
        Calendar calendar = Calendar.getInstance();
        // eventStartTime is in seconds. Example: start 72000 s with 1 hour 30 minutes before gives
        // 72,000,000 − 5,400,000 = 66,600,000 ms.
        calendar.setTimeInMillis(eventAlert.eventStartTime * 1000L);
        calendar.add(Calendar.HOUR, -eventAlert.hoursBefore);
        calendar.add(Calendar.MINUTE, -eventAlert.minutesBefore);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("alert_event_id", eventAlert.getEventId());

        PendingIntent sender = PendingIntent.getBroadcast(context, (int) eventAlert.getEventId(), intent, 0);

        // RTC_WAKEUP uses wall-clock time and wakes the device; a trigger time already in the past
        // fires right away.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    // Schedule alarms for all set EventAlerts
    public static void rescheduleAll() {
        // Iterate through eventAlert IDs and reschedule for changed Event IDs
        List<EventAlert> eventAlerts = ModelQueries.getAllEntries(DatabaseProvider.getAppDatabase(AppSettings.getInstance().newDb));
        for (EventAlert eventAlert : eventAlerts) {
            try {
                // Each alert's event is loaded again so its current start time can be compared
                // with the one saved in the alert.
                Event event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, eventAlert.getEventId(), true);
                if (event != null && event.getStartTime() != eventAlert.eventStartTime) {
                    // Event has been updated, reschedule
                    AlarmScheduler alarmScheduler = new AlarmScheduler(AppContext.context);
                    // The old broadcast is cancelled first, then the alert is updated, saved and
                    // cached before being re-armed at the new time.
                    alarmScheduler.cancelAlarm(eventAlert.getEventId());
                    eventAlert.eventStartTime = event.getStartTime();
                    eventAlert.save();
                    ModelCacheManager.getInstance().put(Model.ModelType.EVENT_ALERT, eventAlert);
                    alarmScheduler.scheduleAlarm(eventAlert);
                } else if (event == null) {
                    // Event removed
                    AlarmScheduler alarmScheduler = new AlarmScheduler(AppContext.context);
                    // The event no longer exists, so its alarm is cancelled and the stored alert
                    // is flagged removed.
                    alarmScheduler.cancelAlarm(eventAlert.getEventId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while loading or rescheduling also cancels that alert's alarm, and
                // the loop moves on to the next alert.
                AlarmScheduler alarmScheduler = new AlarmScheduler(AppContext.context);
                alarmScheduler.cancelAlarm(eventAlert.getEventId());
            }
        }
    }
}
