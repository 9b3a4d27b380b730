/*
 * Gives every part of the app one shared set of settings objects, held in static fields. init
 * builds them from a Context: the AppConfig is created and refreshed first, then the session,
 * social, push, screen-preference and game-state stores. Every getter returns one of those fields.
 * Before init has run they return null. Calling init again replaces every instance. Many getters
 * are aliases for the same AppConfig object.
 */
package com.bridania.master.settings;

import android.content.Context;

import com.bridania.master.config.AppConfig;
import com.bridania.master.config.GlobalConfig;
import com.bridania.master.preferences.GameState;

/**
 * Where every part of the app finds its settings. init runs once, when the app starts.
 */
public class AppSettings {

    /**
     * The single AppConfig that every AppConfig and GlobalConfig getter below returns.
     */
    private static AppConfig config;
    private static SessionStore sessionStore;
    private static SocialSettings socialSettings;
    private static GcmSettings gcmSettings;
    private static PrefsStore prefs;
    private static GameState gameState;

    /**
     * Constructing SessionStore and SocialSettings also sets their static SharedPreferences. Their
     * static methods therefore only work after this has run.
     */
    public static void init(Context context) {
        config = new AppConfig(context);
        // The config is refreshed before the other stores are built, so it already holds current
        // values when init returns.
        config.refresh();
        sessionStore = new SessionStore(context);
        socialSettings = new SocialSettings(context);
        gcmSettings = new GcmSettings(context);
        prefs = new PrefsStore(context);
        gameState = new GameState(context);
    }

    /**
     * This getter and the ones down to getEventTypeFilter hand back the same object. A change made
     * through one is seen through all of them.
     */
    public static AppConfig getAppConfig() {
        return config;
    }

    public static AppConfig getInstance() {
        return config;
    }

    public static AppConfig get() {
        return config;
    }

    public static AppConfig getAppInstance() {
        return config;
    }

    public static AppConfig getConfig() {
        return config;
    }

    public static AppConfig getCurrent() {
        return config;
    }

    public static AppConfig getDefault() {
        return config;
    }

    public static AppConfig getFestConfig() {
        return config;
    }

    public static AppConfig getFestival() {
        return config;
    }

    public static AppConfig getFestivalSettings() {
        return config;
    }

    public static AppConfig getFeatures() {
        return config;
    }

    public static AppConfig getFeatureSettings() {
        return config;
    }

    public static AppConfig getMapConfig() {
        return config;
    }

    public static AppConfig getPreferences() {
        return config;
    }

    public static AppConfig getAppPreferences() {
        return config;
    }

    public static AppConfig getUserPreferences() {
        return config;
    }

    public static AppConfig getUserSettings() {
        return config;
    }

    public static AppConfig getEventSettings() {
        return config;
    }

    public static AppConfig getAlarmPreferences() {
        return config;
    }

    public static AppConfig getLineupFilterSettings() {
        return config;
    }

    public static AppConfig getEventTypeFilter() {
        return config;
    }

    /**
     * AppConfig is returned where GlobalConfig is declared, so AppConfig must be a GlobalConfig
     * type. These getters expose the same object through the narrower type.
     */
    public static GlobalConfig getGlobalConfig() {
        return config;
    }

    public static GlobalConfig getGlobalSettings() {
        return config;
    }

    public static GlobalConfig getGlobal() {
        return config;
    }

    public static GlobalConfig getGlobalInstance() {
        return config;
    }

    public static AppConfig getGlobalPreferences() {
        return config;
    }

    public static GlobalConfig getDeviceInfo() {
        return config;
    }

    public static GlobalConfig getDevicePreferences() {
        return config;
    }

    /**
     * The remaining getters return the stores built in init. getSpotifySettings, getRadioSettings
     * and getSocialSettings share one SocialSettings, and getPushSettings and getGcmSettings share
     * one GcmSettings.
     */
    public static SessionStore getSessionStore() {
        return sessionStore;
    }

    public static SocialSettings getSocialSettings() {
        return socialSettings;
    }

    public static SocialSettings getSpotifySettings() {
        return socialSettings;
    }

    public static SocialSettings getRadioSettings() {
        return socialSettings;
    }

    public static GcmSettings getGcmSettings() {
        return gcmSettings;
    }

    public static GcmSettings getPushSettings() {
        return gcmSettings;
    }

    public static PrefsStore getPrefs() {
        return prefs;
    }

    public static GameState getGameState() {
        return gameState;
    }
}
