/*
 * Gives the settings of whichever app is active, using the current app id kept by GlobalConfig.
 * Each app has its own preferences file, named "app_settings_" plus that id. getStored looks there
 * first and then falls back to the inherited lookup, while the flag and resource accessors go
 * through GlobalConfig's getString, getBoolean and getInteger. festivalId, newDb and database are
 * cached fields that only refresh sets, so refresh must run after the active app changes or a
 * package is imported. The static helpers reach the shared instance through AppSettings.
 */
package com.bridania.master.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;

import java.util.TimeZone;
import java.util.UUID;

/**
 * The settings of the active app. Values the package import stored for the app come first, then
 * the shared settings, then the resources (see GlobalConfig).
 */
public class AppConfig extends GlobalConfig {

    /**
     * The lineup screen's tabs, each with the position it takes unless the app's settings give
     * another ("TabIndex" + name). WHEN and WHERE are the tags of the TIMES and STAGES tabs.
     */
    public enum TabType {
        /**
         * WHEN and WHERE share the default positions 1 and 2 with TIMES and STAGES. getTabIndex
         * looks up each constant's own name, though, so a stored TabIndexWHEN of "3" moves WHEN to
         * 3 while TIMES stays at 1.
         */
        LINEUP(0), TIMES(1), STAGES(2), MY_SCHEDULE(3), WHATS_HOT(4), PARTNERS(5), TYPES(6), WHEN(1), WHERE(2);

        /**
         * getTabIndex returns this when no override is stored.
         */
        final int defaultIndex;

        TabType(int defaultIndex) {
            this.defaultIndex = defaultIndex;
        }
    }

    public static final class NewsTab {
        public static final int OFFICIAL = 0;
        public static final int TWITTER = 1;
        public static final int FACEBOOK = 2;
        public static final int INSTAGRAM = 3;
        public static final int WEBVIEW = 4;
        public static final int NOTIFICATIONS = 5;
        public static final int SOCIAL = 6;
    }

    /**
     * These three fields are set by refresh and stay stale after an app switch until it runs.
     * Right after refresh, newDb equals appId.
     */
    public int festivalId;
    public int newDb;
    public Database database;

    public AppConfig(Context context) {
        super(context);
    }

    /**
     * Returns the instance that AppSettings holds, so the static helpers act on the active app.
     */
    public static AppConfig getCurrent() {
        return AppSettings.getAppConfig();
    }

    public static String getSyncPassword() {
        // Reads the active app's file and gives null when no password was ever stored.
        return getCurrent().app().getString("SyncPassword", null);
    }

    public static void setSyncPassword(String password) {
        getCurrent().app().edit().putString("SyncPassword", password).apply();
    }

    public static boolean shouldShowGlobalNews() {
        return getCurrent().getBoolean(R.bool.AP_SHOW_GLOBAL_NEWS);
    }

    /**
     * Reads the active app's ids again, after the app changed or its package was imported.
     */
    public void refresh() {
        // appId is inherited. It is read once here and reused for the database lookup.
        appId = getCurrentAppId();
        newDb = appId;
        festivalId = getInteger(R.integer.AP_FESTIVAL_ID);
        // The database is picked by app id, so switching apps also switches databases.
        database = DatabaseProvider.getAppDatabase(appId);
    }

    private SharedPreferences app() {
        // The file name is rebuilt from the current id on every call. Reads and writes therefore
        // follow an app switch at once, even before refresh updates the cached fields. For
        // example, app 12 uses "app_settings_12".
        return context.getSharedPreferences("app_settings_" + getCurrentAppId(), Context.MODE_PRIVATE);
    }

    @Override
    protected String getStored(String key) {
        final String value = app().getString(key, null);
        // Only null falls through to the inherited lookup, so an empty string stored for this app
        // still hides the shared value.
        return value != null ? value : super.getStored(key);
    }

    /**
     * Keeps a value of the app's package settings.
     */
    public void store(String key, String value) {
        // apply saves in the background, but later reads through app() see the new value right
        // away.
        app().edit().putString(key, value).apply();
    }

    public void onDataImported() {
        // Once InitialLaunch is stored as false, isInitialLaunch returns false for this app.
        app().edit().putBoolean("InitialLaunch", false).apply();
        refresh();
    }

    public int getActiveAppId() {
        return getCurrentAppId();
    }

    /**
     * refresh runs after the id is set, so the cached fields match the new app.
     */
    public void setActiveAppId(int appId) {
        setCurrentAppId(appId);
        refresh();
    }

    public int getFestivalId() {
        return festivalId;
    }

    public long getAppOwnerIdAsLong() {
        // Widens the inherited app id to a long.
        return getAppId();
    }

    /**
     * The folder is the cached festival id as text, so festival 57 gives "57". It reflects the id
     * from the last refresh.
     */
    public String getAssetFolder() {
        return String.valueOf(festivalId);
    }

    public FestType getFestType() {
        final String type = getString(R.string.AP_FEST_TYPE);
        // With no type set, the result is FEST_DEFAULT. A name that is not a FestType constant
        // makes valueOf throw IllegalArgumentException.
        return type == null ? FestType.FEST_DEFAULT : FestType.valueOf(type);
    }

    public String getAppUrl() {
        return getString(R.string.GP_APP_URL);
    }

    public String getShareUrl() {
        return getString(R.string.GP_SHARE_URL);
    }

    public String getTicketsUrl() {
        return getString(R.string.AP_TICKETS_URL);
    }

    public String getFestivalLogoUrl() {
        // This getter and the other getStored getters below let a value stored for this app win
        // over the shared one.
        return getStored("FestivalLogoUrl");
    }

    public String getHomescreenLogoUrl() {
        return getStored("HomescreenLogoUrl");
    }

    public String getSoundcloudUrl() {
        return getStored("SoundcloudUrl");
    }

    public String getSpotifyUrl() {
        return getStored("SpotifyUrl");
    }

    /**
     * The stream the festival radio plays (TuneIn mode).
     */
    public String getRadioStreamUrl() {
        return getStored("RadioStreamUrl");
    }

    public String getSoundCloudApiUrl() {
        return getString(R.string.GP_SOUNDCLOUD_API_URL);
    }

    public String getTriviaApiUrl() {
        return getString(R.string.GP_TRIVIA_API_URL);
    }

    public String getTwitterUrl() {
        return getStored("TwitterUrl");
    }

    public String getFacebookUrl() {
        return getStored("FacebookUrl");
    }

    public String getInstagramNewsUrl() {
        return getStored("InstagramNewsUrl");
    }

    public String getInstagramSocialUrl() {
        return getStored("InstagramSocialUrl");
    }

    /**
     * The ticketing account's client key, secret and sign-in redirect, from the package settings.
     */
    public String getClientKey() {
        return getStored("AxsClientKey");
    }

    public String getClientSecret() {
        return getStored("AxsClientSecret");
    }

    public String getRedirectUrl() {
        return getStored("AxsRedirectUrl");
    }

    public String getAnalyticsKey() {
        return getString(R.string.AP_ANALYTICS_KEY);
    }

    public String getKruxConfigId() {
        return getString(R.string.GP_KRUX_CONFIG_ID);
    }

    public String getGarmevelToken() {
        return getString(R.string.AP_GARMEVEL_TOKEN);
    }

    /**
     * Whether the tone listener reports every iteration of a tone rather than its first hearing.
     */
    public boolean isGarmevelIterationMode() {
        return getBoolean(R.bool.AP_GARMEVEL_ITERATION_MODE);
    }

    public long getGarmevelAppId() {
        // The integer setting is widened to a long.
        return getInteger(R.integer.AP_GARMEVEL_APP_ID);
    }

    public boolean isGarmevelEnabled() {
        return getBoolean(R.bool.AP_GARMEVEL_ENABLED);
    }

    public boolean isGarmevelContentEnabled() {
        return getBoolean(R.bool.AP_GARMEVEL_CONTENT_ENABLED);
    }

    public boolean isGarmevelPersistentListeningEnabled() {
        return getBoolean(R.bool.AP_GARMEVEL_PERSISTENT_LISTENING);
    }

    public long getFeedId() {
        return getInteger(R.integer.AP_NEWS_FEED_ID);
    }

    public long getSecondaryFeedId() {
        return getInteger(R.integer.AP_SECONDARY_FEED_ID);
    }

    public long getTertiaryFeedId() {
        return getInteger(R.integer.AP_TERTIARY_FEED_ID);
    }

    public long getNewsFeedId() {
        return getFeedId();
    }

    /**
     * Push messages are kept as news of the app's secondary feed.
     */
    public long getPushFeedId() {
        return getSecondaryFeedId();
    }

    public TimeZone getTimeZone() {
        final String zone = getString(R.string.AP_TIME_ZONE);
        // With no zone set, the device default is used. An unrecognised zone id makes
        // TimeZone.getTimeZone return GMT.
        return zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
    }

    public int getTabIndex(TabType tabType) {
        final String index = getStored("TabIndex" + tabType.name());
        // A stored override is parsed as an int. A non-numeric value throws NumberFormatException.
        return index == null ? tabType.defaultIndex : Integer.parseInt(index);
    }

    public int[] getSubTypeIds() {
        // Read straight from resources, so package settings cannot override it.
        return context.getResources().getIntArray(R.array.poi_sub_type_ids);
    }

    public int getHighlightColor() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. For
        // example, "#FF0000" gives opaque red.
        return Color.parseColor(getString(R.string.AP_HIGHLIGHT_COLOR));
    }

    public int getPrimaryColor() {
        return Color.parseColor(getString(R.string.AP_PRIMARY_COLOR));
    }

    public int getAccentColor() {
        // The accent and toggle colours both reuse the highlight colour.
        return getHighlightColor();
    }

    public int getToggleColor() {
        return getHighlightColor();
    }

    public int getDefaultColor() {
        return getPrimaryColor();
    }

    public int getBackgroundColor() {
        return Color.parseColor(getString(R.string.AP_BACKGROUND_COLOR));
    }

    public boolean usesBundledPackages() {
        return getBoolean(R.bool.AP_USES_BUNDLED_PACKAGES);
    }

    public boolean isInitialLaunch() {
        // Defaults to true for an app until onDataImported stores false.
        return app().getBoolean("InitialLaunch", true);
    }

    public boolean isPushEnabled() {
        return getBoolean(R.bool.AP_PUSH_ENABLED);
    }

    public boolean needsPushDeviceUpload() {
        // Defaults to true, so each app asks for the upload until setNeedsPushDeviceUpload(false)
        // is called.
        return app().getBoolean("NeedsPushDeviceUpload", true);
    }

    public void setNeedsPushDeviceUpload(boolean needsUpload) {
        app().edit().putBoolean("NeedsPushDeviceUpload", needsUpload).apply();
    }

    public boolean isScheduleEnabled() {
        return getBoolean(R.bool.AP_SCHEDULE_ENABLED);
    }

    public boolean isScheduleSyncEnabled() {
        return getBoolean(R.bool.AP_SCHEDULE_SYNC_ENABLED);
    }

    public boolean isScheduleDaysEnabled() {
        return getBoolean(R.bool.AP_SCHEDULE_DAYS_ENABLED);
    }

    public boolean isSingleDayMode() {
        return getBoolean(R.bool.AP_SINGLE_DAY_MODE);
    }

    public boolean isTimeTbd() {
        return getBoolean(R.bool.AP_TIME_TBD);
    }

    public boolean isTbdEnabled() {
        return isTimeTbd();
    }

    public boolean isScheduleTbd() {
        return isTimeTbd();
    }

    public boolean isSortByName() {
        return getBoolean(R.bool.AP_SORT_POI_BY_NAME);
    }

    public boolean sortStagesByName() {
        return getBoolean(R.bool.AP_SORT_STAGES_BY_NAME);
    }

    public boolean isAutoUpdateEnabled() {
        return getBoolean(R.bool.AP_AUTO_UPDATE_ENABLED);
    }

    public boolean isGridViewEnabled() {
        return getBoolean(R.bool.AP_GRID_VIEW_ENABLED);
    }

    public boolean isSponsorBannerEnabled() {
        return getBoolean(R.bool.AP_SPONSOR_BANNER_ENABLED);
    }

    public boolean isPoiSponsorBannerEnabled() {
        return getBoolean(R.bool.AP_POI_SPONSOR_BANNER_ENABLED);
    }

    public boolean isSponsorEnabled() {
        return isSponsorBannerEnabled();
    }

    public boolean hasSponsorMenu() {
        return getBoolean(R.bool.AP_SPONSOR_MENU_ENABLED);
    }

    public boolean hideAddToSchedule() {
        return !isScheduleEnabled();
    }

    public boolean isLikeEnabled() {
        return getBoolean(R.bool.AP_LIKE_ENABLED);
    }

    public boolean isParkingEnabled() {
        return getBoolean(R.bool.AP_PARKING_ENABLED);
    }

    public boolean isReviewsEnabled() {
        return getBoolean(R.bool.AP_REVIEWS_ENABLED);
    }

    public boolean isPromoterEnabled() {
        return getBoolean(R.bool.AP_PROMOTER_NEWS_ENABLED);
    }

    public boolean hasOfficialNews() {
        return getBoolean(R.bool.AP_OFFICIAL_NEWS_ENABLED);
    }

    public boolean shouldShuffleBingoCards() {
        return getBoolean(R.bool.AP_SHUFFLE_BINGO_CARDS);
    }

    public boolean hasLocalizedPhotoBingo() {
        return getBoolean(R.bool.AP_LOCALIZED_PHOTO_BINGO);
    }

    public boolean isMapOptionEnabled() {
        return getBoolean(R.bool.MP_STOP_ANIMATION_ENABLED);
    }

    public boolean isEmployee() {
        return app().getBoolean("IsEmployee", false);
    }

    public boolean useCelsius() {
        final String useCelsius = getStored("UseCelsius");
        // A stored "false" gives false, and an empty or absent value falls back to the resource
        // flag. A stored "yes" gives false, because parseBoolean accepts only "true" in any case.
        return !TextUtils.isEmpty(useCelsius) ? Boolean.parseBoolean(useCelsius) : getBoolean(R.bool.AP_USE_CELSIUS);
    }

    /**
     * The map legend shows until the user has seen it once.
     */
    public boolean isLegendEnabled() {
        return app().getBoolean("LegendEnabled", true);
    }

    public void resetLegend() {
        // Stores false, which isLegendEnabled then returns for this app.
        app().edit().putBoolean("LegendEnabled", false).apply();
    }

    public boolean isEventTypeEnabled(long eventTypeId) {
        // There is one key per event type, such as "EventTypeEnabled5". A type with no key counts
        // as enabled.
        return app().getBoolean("EventTypeEnabled" + eventTypeId, true);
    }

    public void setEventTypeEnabled(long eventTypeId, boolean enabled) {
        app().edit().putBoolean("EventTypeEnabled" + eventTypeId, enabled).apply();
    }

    public void removeAlarm(long eventId) {
        // Removing the key does nothing when no alarm was stored for the event.
        app().edit().remove("Alarm" + eventId).apply();
    }

    /**
     * The event a single-event app is opened for; -222 when there is none.
     */
    public long getEventId() {
        return app().getLong("EventId", -222L);
    }

    public boolean isFormSubmitted(int formId) {
        // Keyed per form id, so each form stays false until setFormSubmitted marks it.
        return app().getBoolean("FormSubmitted" + formId, false);
    }

    public void setFormSubmitted(int formId) {
        app().edit().putBoolean("FormSubmitted" + formId, true).apply();
    }

    public String getSyncUsername() {
        return app().getString("SyncUsername", null);
    }

    public void setSyncUsername(String username) {
        app().edit().putString("SyncUsername", username).apply();
    }

    public String getSyncedEventIds() {
        // Gives an empty string rather than null when nothing was stored.
        return app().getString("SyncedEventIds", "");
    }

    public void setSyncedEventIds(String eventIds) {
        app().edit().putString("SyncedEventIds", eventIds).apply();
    }

    public void setSyncLoggedIn(boolean loggedIn) {
        app().edit().putBoolean("SyncLoggedIn", loggedIn).apply();
    }

    /**
     * The id this installation is known by, made on first use.
     */
    public String getUuid() {
        // The id is kept in the global preferences rather than the per-app file, so every app in
        // the installation shares it.
        String uuid = global.getString("Uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            global.edit().putString("Uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * The signed-in user's Facebook id, kept in the session store where MasterApi reads it, else
     * the installation's id.
     */
    public String getUserKey() {
        final String facebookId = AppSettings.getSessionStore().getFacebookId();
        // A null or empty Facebook id falls back to the installation's id.
        return TextUtils.isEmpty(facebookId) ? getUuid() : facebookId;
    }

    public void setUserId(String userKey) {
        // Stores the given key as the session's Facebook id, which getUserKey then returns.
        AppSettings.getSessionStore().setFacebookId(userKey);
    }

    public long getUserId() {
        return AppSettings.getSessionStore().getUserId();
    }

    public String getAuthorizationHeader() {
        // The header is built from the session store's token on each call, so a new token takes
        // effect at once.
        return "Bearer " + AppSettings.getSessionStore().getAccessToken();
    }
}
