/*
 * Turns server-defined time-window rules into on/off switching of the shared GarmevelSession
 * microphone listening, gated by a user switch and a portal switch fetched from the server. The
 * constructor registers broadcast receivers and starts an hourly refresh alarm plus one immediate
 * refresh, which runs fetchRules and fetchApplication through ApiClient. Fetched rules become
 * pairs of AlarmManager alarms whose broadcasts come back to ruleFiredReceiver, which starts or
 * stops listening. A separate inactivity timeout stops listening when no tone is heard for a set
 * duration; tone and status broadcasts restart or clear it. All of this shares the rules list, the
 * scheduledAlarms list and the timeout fields held by the single instance.
 */
package com.garmevel.sdk.internal;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.GarmevelSmartListeningManager;
import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.exceptions.RecordingPermissionMissingException;
import com.garmevel.sdk.exceptions.RecordingUnavailableException;
import com.garmevel.sdk.internal.models.ApplicationResponse;
import com.garmevel.sdk.internal.models.RulesResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

import retrofit2.Response;

public class SmartListeningManager {
    protected static SmartListeningManager instance;

    /**
     * Base action for rule start/stop alarms; the constructor appends the package name and uid
     * before any receiver is registered with it.
     */
    private static String ruleFiredAction = "com.garmevel.sdk.ACTION_RULE_FIRED_INT";
    /**
     * Extra key whose presence marks an alarm as a rule start; its value is the rule id.
     */
    private static String startRuleExtra = "EXTRA_SMART_LISTENING_START_RULE";
    /**
     * Extra key whose presence marks an alarm as a rule end; checked only when the start extra is
     * absent.
     */
    private static String stopRuleExtra = "EXTRA_SMART_LISTENING_STOP_RULE";

    /**
     * Base action for the periodic refresh alarm, suffixed with package name and uid in the
     * constructor.
     */
    protected static String ruleUpdateAction = "com.garmevel.sdk.ACTION_RULE_UPDATE_INT";

    /**
     * Handles rule alarms. Nothing happens unless the session is configured and both the user and
     * portal switches are on.
     */
    private BroadcastReceiver ruleFiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GarmevelSession.getInstance().getStatus() != GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED && isActive()) {
                if (intent.hasExtra(startRuleExtra)) {
                    // The rule list is re-checked against the current time instead of trusting the
                    // alarm, so a start alarm for a rule that is no longer in the list or whose
                    // window has passed starts nothing.
                    if (getActiveRules(DateTime.now(DateTimeZone.UTC)).size() > 0) {
                        if (GarmevelSession.getInstance().getStatus() != GarmevelManager.GARMEVEL_STATUS.LISTENING) {
                            try {
                                GarmevelSession.getInstance().startListening();
                            } catch (RecordingPermissionMissingException e) {
                                Log.e("Garmevel SDK", "Smart listening attempted to listen, but had no permission");
                            } catch (InvalidConfigurationException e) {
                                Log.e("Garmevel SDK", "Smart Listening rule attempted to fire, but api key is invalid.");
                            } catch (RecordingUnavailableException e) {
                                Log.e("Garmevel SDK", "Smart Listening attempted to listen, but mic couldn't be grabbed.");
                            }
                        }
                    }
                } else if (intent.hasExtra(stopRuleExtra)) {
                    // On a rule end, listening stops only if no other rule is still inside its
                    // window, so overlapping rules keep the microphone on until the last one ends.
                    if (!isRuleActive()) {
                        GarmevelSession.getInstance().stopListening();
                    }
                }
            }
        }
    };

    /**
     * Reacts to the session's smart-listening-stopped broadcast by turning the user switch off;
     * alarms are rescheduled only if that changed the combined active state.
     */
    private BroadcastReceiver userToggleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wasActive = isActive();
            userEnabled = false;

            if (isActive() != wasActive) {
                scheduleRuleAlarms();
            }
        }
    };

    /**
     * Runs on the hourly alarm and on the constructor's immediate broadcast; it does nothing while
     * the session is unconfigured.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(GarmevelSession.getInstance().getStatus() != GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
                fetchRules();
                fetchApplication();
            }
        }
    };

    /**
     * Restarts the inactivity timeout each time a tone is heard, so the countdown measures time
     * since the last tone. For example, with a 60000 ms timeout and a tone at 40 s, listening now
     * stops at 100 s instead of 60 s.
     */
    private BroadcastReceiver toneHeardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isUserEnabled()) {
                if (timeoutDuration != null && timeoutIntent != null) {
                    timeoutIntent.cancel();
                    alarmManager.cancel(timeoutIntent);

                    scheduleTimeoutAlarm(timeoutDuration);
                }
            }
        }
    };

    /**
     * Keeps the timeout tied to the listening state: it is scheduled when the new status is
     * LISTENING and none is pending, and it is cancelled and cleared when the previous status was
     * LISTENING.
     */
    private BroadcastReceiver statusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isUserEnabled()) {
                if (timeoutDuration != null && timeoutIntent == null &&
                        intent.getSerializableExtra("EXTRA_GARMEVEL_STATUS") == GarmevelManager.GARMEVEL_STATUS.LISTENING) {
                    scheduleTimeoutAlarm(timeoutDuration);

                } else if (timeoutDuration != null && timeoutIntent != null &&
                        intent.getSerializableExtra("EXTRA_GARMEVEL_PREVIOUS_STATUS") == GarmevelManager.GARMEVEL_STATUS.LISTENING) {
                    timeoutIntent.cancel();
                    alarmManager.cancel(timeoutIntent);

                    timeoutIntent = null;
                }
            }
        }
    };

    /**
     * Instance copy of the timeout action, also suffixed with package name and uid in the
     * constructor.
     */
    protected String timeoutAction = "com.garmevel.sdk.ACTION_TIMEOUT_TRIGGERED_INT";

    /**
     * Fires when the timeout alarm expires; it stops listening only if a timeout is still pending
     * and the session is actually listening.
     */
    private BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isUserEnabled()) {
                if (timeoutIntent != null && GarmevelSession.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.LISTENING) {
                    GarmevelSession.getInstance().stopListening();
                }
            }
        }
    };

    /**
     * In-memory form of one fetched rule; parseRules only ever builds the DateTime type, with
     * start and end set.
     */
    protected static class Rule {
        public enum RuleType {
            DateTime
        }

        public String id;
        public String name;
        public RuleType type;
        public String timeZone;
        public DateTime start;
        public DateTime end;
    }

    /**
     * Fields below are shared by the receivers and the API callbacks and make up the manager's
     * state.
     */
    private AlarmManager alarmManager;
    private Application application;

    /**
     * Inactivity timeout length; null means no timeout is configured.
     */
    private Duration timeoutDuration;
    /**
     * Pending timeout alarm; non-null means a timeout is scheduled, and the status receiver uses
     * this to avoid scheduling twice.
     */
    private PendingIntent timeoutIntent;

    private ArrayList<Rule> rules;
    private GarmevelSmartListeningManager.PORTAL_STATUS portalStatus = GarmevelSmartListeningManager.PORTAL_STATUS.DISABLED;
    /**
     * Start and end PendingIntents of every scheduled rule alarm, kept so they can all be
     * cancelled together.
     */
    private ArrayList<PendingIntent> scheduledAlarms;
    private boolean portalEnabled;
    private boolean userEnabled;

    /**
     * Guard that turns a nested scheduleRuleAlarms call into a no-op while a pass is already
     * running.
     */
    private boolean updating = false;
    PendingIntent refreshIntent;

    /**
     * Lazily creates the single instance; the Application argument is used only on the first call
     * and ignored afterwards.
     */
    public static SmartListeningManager getInstance (Application application) {
        if (instance == null) {
            instance = new SmartListeningManager(application);
        }

        return instance;
    }

    protected SmartListeningManager (Application context) {
        application = context;

        rules = new ArrayList<>();
        scheduledAlarms = new ArrayList<>();

        // The AlarmManager is used for rule alarms, the timeout and the hourly refresh.
        alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);

        // Internal broadcast actions are made unique to this app's package and uid
        ruleUpdateAction += context.getApplicationContext().getPackageName() + context.getApplicationContext().getApplicationInfo().uid;
        ruleFiredAction += context.getApplicationContext().getPackageName() + context.getApplicationContext().getApplicationInfo().uid;
        timeoutAction += context.getApplicationContext().getPackageName() + context.getApplicationContext().getApplicationInfo().uid;

        // These three receivers are registered with the application context because they receive
        // AlarmManager broadcasts; the tone, user and status receivers below use
        // LocalBroadcastManager because they listen to in-process broadcasts.
        context.registerReceiver(refreshReceiver, new IntentFilter(ruleUpdateAction));
        context.registerReceiver(ruleFiredReceiver, new IntentFilter(ruleFiredAction));
        context.registerReceiver(timeoutReceiver, new IntentFilter(timeoutAction));

        IntentFilter filter = new IntentFilter ("ACTION_ID_TONE_HEARD_ITERATION");
        filter.addAction("ACTION_DATA_TONE_HEARD");
        filter.addAction("ACTION_TEXT_TONE_HEARD");

        LocalBroadcastManager.getInstance(context).registerReceiver(toneHeardReceiver, filter);

        IntentFilter userFilter = new IntentFilter(GarmevelSession.smartListeningStoppedAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(userToggleReceiver,userFilter);

        IntentFilter statusFilter = new IntentFilter("ACTION_GARMEVEL_STATUS_CHANGED");
        LocalBroadcastManager.getInstance(context).registerReceiver(statusChangedReceiver, statusFilter);

        Intent ruleUpdateIntent = new Intent(ruleUpdateAction);
        // The uid is the request code, which keeps this PendingIntent apart from the rule alarms,
        // whose request codes count up from zero.
        refreshIntent = PendingIntent.getBroadcast(context, context.getApplicationInfo().uid, ruleUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Refresh rules and portal settings every hour, and once right away
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, new DateTime().plusHours(1).getMillis(), AlarmManager.INTERVAL_HOUR, refreshIntent);

        // Sent directly so the first fetch does not wait for the repeating alarm's first trigger
        // one hour from now.
        context.sendBroadcast(ruleUpdateIntent);
    }

    /**
     * Converts server rules into Rule objects, keeping only those of type "datetime"; every other
     * type is dropped. Start and end are parsed with Joda's DateTime.parse, so an unparsable
     * string throws out of this method.
     */
    private ArrayList<Rule> parseRules (RulesResponse.Data.Rules[] fetchedRules) {
        ArrayList<Rule> parsed = new ArrayList<>();

        for (RulesResponse.Data.Rules fetched : fetchedRules) {
            Rule parse = new Rule();
            parse.id = fetched.id;
            parse.name = fetched.name;

            if (fetched.type.equals("datetime")) {
                parse.type = Rule.RuleType.DateTime;
                parse.timeZone = fetched.timeZone;
                parse.start = DateTime.parse(fetched.start);
                parse.end = DateTime.parse(fetched.end);

                parsed.add(parse);
            }
        }

        return parsed;
    }

    /**
     * Stores a timeout given in milliseconds. A positive value sets the duration and, when enable
     * is true and the session is listening, schedules the alarm at once. Zero or a negative value
     * cancels any pending timeout and clears the duration, which also stops the tone and status
     * receivers from scheduling one.
     */
    private void applyTimeout(long timeout, boolean enable) {
        if (timeout > 0) {
            if(timeoutIntent != null && enable) {
                timeoutIntent.cancel();
            }

            timeoutDuration = new Duration(timeout);

            if (GarmevelSession.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.LISTENING && enable){
                scheduleTimeoutAlarm(timeoutDuration);
            }
        } else {
            if(timeoutIntent != null) {
                timeoutIntent.cancel();
                alarmManager.cancel(timeoutIntent);
                timeoutIntent = null;
            }

            timeoutDuration = null;
        }
    }

    /**
     * True when at least one rule's window contains the given time.
     */
    private boolean hasActiveRule (DateTime compareDate) {
        return getActiveRules(compareDate).size() > 0;
    }

    /**
     * Compares how far each instant lies from now; for two future instants the shorter distance is
     * the earlier one. getNextRuleDate only passes start times that are after now.
     */
    private boolean isEarlier (DateTime first, DateTime second) {
        return (new Duration(DateTime.now(DateTimeZone.UTC).toInstant(), first.toInstant())).isShorterThan(new Duration(DateTime.now(DateTimeZone.UTC).toInstant(), second.toInstant()));
    }

    /**
     * Windows are exclusive at both ends: a time exactly equal to a rule's start or end does not
     * count as inside it.
     */
    private ArrayList<Rule> getActiveRules(DateTime compareDate) {
        ArrayList<Rule> activeRules = new ArrayList<>();

        for (Rule rule : rules) {
            if (rule.type == Rule.RuleType.DateTime) {
                if (compareDate.isAfter(rule.start) && compareDate.isBefore(rule.end)) {
                    activeRules.add(rule);
                }
            }
        }

        return activeRules;
    }

    /**
     * Local broadcast telling in-process listeners that smart listening could not reach the
     * server.
     */
    private void broadcastOffline() {
        Intent offlineIntent = new Intent("ACTION_SMART_LISTENING_OFFLINE");

        LocalBroadcastManager.getInstance(application).sendBroadcast(offlineIntent);
    }

    /**
     * Reusing the uid request code with FLAG_UPDATE_CURRENT means each new timeout replaces the
     * previous PendingIntent. KitKat and later need setExact for on-time delivery, since plain set
     * can be batched there. RTC is used here instead of RTC_WAKEUP.
     */
    private void scheduleTimeoutAlarm(Duration duration) {
        Intent intent2 = new Intent(timeoutAction);
        timeoutIntent = PendingIntent.getBroadcast(application, application.getApplicationInfo().uid, intent2, PendingIntent.FLAG_UPDATE_CURRENT);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, DateTime.now(DateTimeZone.UTC).plus(duration).getMillis(), timeoutIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, DateTime.now(DateTimeZone.UTC).plus(duration).getMillis(), timeoutIntent);
        }
    }

    /**
     * Cancels all rule alarms, schedules new ones from the current rule list when active, and then
     * starts or stops listening to match whether a rule window contains the present moment.
     */
    private void scheduleRuleAlarms () {
        if(!updating) {
            updating = true;
            cancelPendingAlarms();

            if (isActive()) {
                for (Rule rule : rules) {
                    // Rules whose end has passed are skipped. Rules that started in the past are
                    // still scheduled, and their start alarm fires right away because its time has
                    // passed.
                    if (rule.end.isAfter(DateTime.now(DateTimeZone.UTC))) {
                        Intent intent = new Intent(ruleFiredAction);
                        intent.putExtra(startRuleExtra, rule.id);
                        // Request codes come from the list size, so each PendingIntent stays
                        // distinct and FLAG_UPDATE_CURRENT does not overwrite another rule's
                        // extras. For example, the first rule gets 0 and 1 and the second gets 2
                        // and 3.
                        PendingIntent startIntent = PendingIntent.getBroadcast(application, scheduledAlarms.size(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Intent intent2 = new Intent(ruleFiredAction);
                        intent2.putExtra(stopRuleExtra, rule.id);
                        PendingIntent endIntent = PendingIntent.getBroadcast(application, scheduledAlarms.size() + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, rule.start.getMillis(), startIntent);
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, rule.end.getMillis(), endIntent);
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, rule.start.getMillis(), startIntent);
                            alarmManager.set(AlarmManager.RTC_WAKEUP, rule.end.getMillis(), endIntent);
                        }

                        scheduledAlarms.add(startIntent);
                        scheduledAlarms.add(endIntent);
                    }
                }
            }

            // Alarms only cover future transitions, so the current state is applied here directly:
            // listening starts only from INACTIVE and stops only from LISTENING.
            if (isRuleActive()) {
                if (GarmevelSession.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.INACTIVE) {
                    try {
                        GarmevelSession.getInstance().startListening();
                    } catch (RecordingPermissionMissingException e) {
                        Log.e("Garmevel SDK", "Smart listening attempted to listen, but had no permission");
                    } catch (InvalidConfigurationException e) {
                        Log.e("Garmevel SDK", "Smart Listening rule attempted to fire, but api key is invalid.");
                    } catch (RecordingUnavailableException e) {
                        Log.e("Garmevel SDK", "Smart Listening attempted to listen, but mic couldn't be grabbed.");
                    }
                }
            } else {
                if (GarmevelSession.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.LISTENING) {
                    GarmevelSession.getInstance().stopListening();
                }
            }

            updating = false;
        }
    }

    /**
     * Smart listening works only when both the user switch and the portal switch are on.
     */
    private boolean isActive() {
        return isUserEnabled() && isPortalEnabled();
    }

    /**
     * Replaces the whole rule list with the fetched one and reschedules alarms when active; on
     * failure the old rules stay in place.
     */
    protected void fetchRules() {
        ApiClient.getInstance().getRules(new ResponseCallback<RulesResponse>() {
            @Override
            public void onResponse(boolean success, Throwable error, Response<RulesResponse> response) {
                if (success) {
                    rules.clear();
                    rules = parseRules(response.body().data.rules);

                    if (isActive()) {
                        scheduleRuleAlarms();
                    }
                } else {
                    if (IOException.class.isInstance(error)) {

                    } else {

                    }
                }
            }
        });
    }

    /**
     * Throws while the session is unconfigured. The timeout in milliseconds is always stored, but
     * it is scheduled immediately only when the user switch is on.
     */
    public void startTimeout (long timeout) throws InvalidConfigurationException{
        if (GarmevelSession.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
            throw new InvalidConfigurationException();
        }

        if (isUserEnabled()) {
            applyTimeout(timeout, true);
        } else {
            applyTimeout(timeout, false);
        }
    }

    /**
     * Throws while the session is unconfigured. Alarms are rescheduled only when the change flips
     * the combined active state; setting the same value again does nothing.
     */
    public void setUserEnabled(boolean enabled) throws InvalidConfigurationException{
        if (GarmevelSession.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
            throw new InvalidConfigurationException();
        }

        boolean wasActive = isActive();

        if (userEnabled != enabled) {
            userEnabled = enabled;

            if (isActive() != wasActive) {
                scheduleRuleAlarms();
            }
        }
    }

    /**
     * Reads the portal switch from the first app in the response and updates portalStatus to
     * match.
     */
    protected void fetchApplication() {
        ApiClient.getInstance().getApplication(new ResponseCallback<ApplicationResponse>() {
            @Override
            public void onResponse(boolean success, Throwable error, Response<ApplicationResponse> response) {
                if (success) {
                    portalEnabled = response.body().data.apps[0].smartListeningEnabled;
                    portalStatus = portalEnabled ? GarmevelSmartListeningManager.PORTAL_STATUS.ENABLED : GarmevelSmartListeningManager.PORTAL_STATUS.DISABLED;

                    if (isActive()) {
                        scheduleRuleAlarms();
                    }

                    // When the user has enabled smart listening but the portal has it disabled,
                    // rule alarms are dropped and the session is started listening without rule
                    // windows.
                    if (isUserEnabled() && !isPortalEnabled()) {
                        if (GarmevelSession.getInstance().getStatus() != GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
                            for (PendingIntent intent: scheduledAlarms) {
                                intent.cancel();
                                alarmManager.cancel(intent);
                            }

                            scheduledAlarms.clear();

                            if (GarmevelSession.getInstance().getStatus() != GarmevelManager.GARMEVEL_STATUS.LISTENING) {
                                try {
                                    GarmevelSession.getInstance().startListening();
                                } catch (RecordingPermissionMissingException e) {
                                    Log.e("Garmevel SDK", "Smart listening attempted to listen, but had no permission");
                                } catch (InvalidConfigurationException e) {
                                    Log.e("Garmevel SDK", "Smart Listening rule attempted to fire, but api key is invalid.");
                                } catch (RecordingUnavailableException e) {
                                    Log.e("Garmevel SDK", "Smart Listening attempted to listen, but mic couldn't be grabbed.");
                                }
                            }
                        }
                    }
                } else {
                    if (IOException.class.isInstance(error)) {

                    } else {

                    }

                    // A failed fetch marks the portal OFFLINE and broadcasts that only when no
                    // rules are held; with rules present the previous status stays.
                    if(rules.size() == 0) {
                        broadcastOffline();

                        portalStatus = GarmevelSmartListeningManager.PORTAL_STATUS.OFFLINE;
                    }
                }
            }
        });
    }

    /**
     * Each PendingIntent is cancelled and also removed from AlarmManager, then the list is emptied
     * so request codes start again at zero.
     */
    protected void cancelPendingAlarms () {
        for (PendingIntent intent : scheduledAlarms) {
            intent.cancel();
            alarmManager.cancel(intent);
        }

        scheduledAlarms.clear();
    }

    /**
     * Public check combining the switches with whether the current UTC time falls inside any rule
     * window.
     */
    public boolean isRuleActive() {
        return isActive() && hasActiveRule(DateTime.now(DateTimeZone.UTC));
    }

    /**
     * Returns the earliest rule start still in the future, as a Date in the device's default time
     * zone, or null when the portal is DISABLED or no start lies ahead. A past start seen while
     * nextRule is null falls into the else branch, where isAfterNow fails first, so isEarlier is
     * never called with null.
     */
    public Date getNextRuleDate() {
        Date next = null;

        if (getPortalStatus() != GarmevelSmartListeningManager.PORTAL_STATUS.DISABLED) {
            DateTime nextRule = null;

            for (Rule testRule : rules) {
                if (nextRule == null && testRule.start.isAfterNow()) {
                    nextRule = testRule.start;
                } else {
                    if (testRule.start.isAfterNow() && isEarlier(testRule.start, nextRule)) {
                        nextRule = testRule.start;
                    }
                }
            }

            if (nextRule != null) {
                next = nextRule.toDateTime(DateTimeZone.getDefault()).toLocalDateTime().toDate();
            }
        }

        return next;
    }

    public GarmevelSmartListeningManager.PORTAL_STATUS getPortalStatus() {
        return portalStatus;
    }

    protected boolean isPortalEnabled () {
        return portalEnabled;
    }

    public boolean isUserEnabled () {
        return userEnabled;
    }
}
