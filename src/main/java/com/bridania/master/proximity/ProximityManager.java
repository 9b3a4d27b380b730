package com.bridania.master.proximity;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.developer.RecordedRuleObject;
import com.bridania.master.settings.AppSettings;
import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * The proximity service: takes the triggers beacons, geofences and tones report and records each
 * rule that fires, for the developer views.
 */
public class ProximityManager {

    private static ProximityManager instance;

    private final Context context;

    private ProximityManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ProximityManager(context);
        }
    }

    public static ProximityManager getInstance() {
        return instance;
    }

    public static boolean isEnabled() {
        return AppSettings.getAppConfig().isFeatureEnabled(R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED);
    }

    public static synchronized void release(Context context) {
        instance = null;
    }

    /**
     * A tone was heard (entered) or lost; iteration counts its repeats.
     */
    public void handleTone(String toneId, boolean entered, int iteration) {
        if (!entered) {
            return;
        }
        final RecordedRuleObject rule = new RecordedRuleObject();
        rule.ruleId = Long.parseLong(toneId);
        rule.name = "tone " + toneId;
        rule.type = RecordedRuleObject.RecordType.TONE;
        rule.timestamp = System.currentTimeMillis() / 1000L;
        FlowManager.getModelAdapter(RecordedRuleObject.class).insert(rule);
    }
}
