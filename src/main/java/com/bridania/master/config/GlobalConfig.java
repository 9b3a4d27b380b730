/*
 * Resolves configuration values for the app and keeps per-device state in the private
 * "app_settings" preferences. Every typed getter goes through getStored and then a resource
 * lookup, so a value stored in those preferences under a resource's entry name replaces the
 * packaged resource without a rebuild. Integer getters use the string path, while boolean getters
 * read the stored text or the boolean resource directly. Device state such as the active app id,
 * the last coordinates and the registration flag lives in the same preferences and is written with
 * apply, so saves finish asynchronously.
 */
package com.bridania.master.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.TypedValue;

import com.bridania.master.R;
import com.bridania.master.database.appconfig.ApplicationConfiguration;
import com.bridania.master.settings.PresenceSettings;

import java.util.ArrayList;

/**
 * The settings every app of the build shares. A config key is read from the global settings first,
 * under the key's resource name, and else from the resource itself; an empty value reads as null.
 */
public class GlobalConfig extends PresenceSettings {

    public enum SLIDEIN_TYPE { SLIDEIN, NONE }

    public enum FestType { FEST_DEFAULT, FEST_TOUR, FEST_PROMOTER }

    public enum Software {
        NONE, NOVA;

        /**
         * Matches by constant name ignoring case, so "nova" gives NOVA; null or any unmatched text
         * gives NONE.
         */
        public static Software fromValue(String value) {
            for (Software software : values()) {
                if (software.name().equalsIgnoreCase(value)) {
                    return software;
                }
            }
            return NONE;
        }
    }

    public enum RadioMode {
        NONE, TUNEIN, SPOTIFY;

        /**
         * The value is an ordinal, so "2" gives SPOTIFY; non-numeric text, null, or an index
         * outside 0..2 each throw a RuntimeException and fall back to NONE.
         */
        public static RadioMode fromValue(String value) {
            try {
                return values()[Integer.parseInt(value)];
            } catch (RuntimeException e) {
                return NONE;
            }
        }
    }

    protected final Context context;
    protected final SharedPreferences global;
    public long clientId;

    public GlobalConfig(Context context) {
        // Keeping the application context means a config built from an Activity does not hold on
        // to that Activity.
        this.context = context.getApplicationContext();
        this.global = this.context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // Read once here; 0 when the key was never stored.
        this.clientId = global.getLong("ClientId", 0);
    }

    /**
     * The single source of overrides: each getter passes a resource entry name here, and null
     * means there is no override.
     */
    protected String getStored(String key) {
        return global.getString(key, null);
    }

    public String getString(int resId) {
        final Resources resources = context.getResources();
        // The override key is the resource's entry name, so R.string.GP_API_URL is looked up as
        // "GP_API_URL".
        String value = getStored(resources.getResourceEntryName(resId));
        if (value == null) {
            final TypedValue typedValue = new TypedValue();
            // resolveRefs is true, so a resource that points at another resource yields the final
            // value; coerceToString turns integer and boolean resources into text, which lets
            // getInteger read integer resources through this path.
            resources.getValue(resId, typedValue, true);
            value = typedValue.coerceToString() == null ? null : typedValue.coerceToString().toString();
        }
        // An empty override and an empty resource both end as null, which isKruxEnabled and
        // isTicketingEnabled treat as not configured.
        return TextUtils.isEmpty(value) ? null : value;
    }

    public String getConfigValue(int resId) {
        return getString(resId);
    }

    public String getStringValue(int resId) {
        return getString(resId);
    }

    public String getConfigString(int resId) {
        return getString(resId);
    }

    public boolean getBoolean(int resId) {
        final String value = getStored(context.getResources().getResourceEntryName(resId));
        // A stored override is parsed, so only "true" in any case reads as true and an empty
        // stored string reads as false; without an override the boolean resource is read.
        return value != null ? Boolean.parseBoolean(value) : context.getResources().getBoolean(resId);
    }

    public boolean isEnabled(int resId) {
        return getBoolean(resId);
    }

    public boolean isFeatureEnabled(int resId) {
        return getBoolean(resId);
    }

    public int getInteger(int resId) {
        final String value = getString(resId);
        // Null becomes 0; non-numeric text throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public int getInt(int resId) {
        return getInteger(resId);
    }

    public int getConfigInt(int resId) {
        return getInteger(resId);
    }

    public int getSortOrder(int resId) {
        return getInteger(resId);
    }

    public long getLong(int resId) {
        return getInteger(resId);
    }

    public int getCurrentAppId() {
        // The default comes straight from the GP_APP_ID resource through context.getString, so an
        // override of that key in the global settings does not change it; only a stored
        // ActiveAppId does.
        return global.getInt("ActiveAppId", Integer.parseInt(context.getString(R.string.GP_APP_ID)));
    }

    public void setCurrentAppId(int appId) {
        // The appId field is updated as well, so it agrees with the stored value.
        global.edit().putInt("ActiveAppId", appId).apply();
        this.appId = appId;
    }

    public int getAppId() {
        return getCurrentAppId();
    }

    /**
     * The apps of this build: one, or the festivals of a promoter app.
     */
    public ArrayList<Integer> getAppIds() {
        final ArrayList<Integer> appIds = new ArrayList<Integer>();
        // Splits on commas and trims each part, so "12, 34" gives [12, 34].
        for (String appId : getString(R.string.GP_APP_IDS).split(",")) {
            appIds.add(Integer.parseInt(appId.trim()));
        }
        return appIds;
    }

    public boolean isPromoterApp() {
        // More than one id marks a promoter build.
        return getAppIds().size() > 1;
    }

    public String getAppName() {
        return getString(R.string.GP_FESTIVAL_NAME);
    }

    /**
     * A festival's name from its stored ApplicationConfiguration row; the app's name while it has none.
     */
    public String getAppNameForId(int appId) {
        try {
            // Only an SQLiteException falls back to the app name; any other failure from the
            // lookup propagates.
            return ApplicationConfiguration.getDisplayName(ApplicationConfiguration.TABLE.findByAppId(appId));
        } catch (SQLiteException e) {
            return getAppName();
        }
    }

    public Software getSoftware() {
        return Software.fromValue(getString(R.string.GP_SOFTWARE));
    }

    public SLIDEIN_TYPE getSlideInType() {
        return getBoolean(R.bool.GP_SLIDEIN_MENU_ENABLED) ? SLIDEIN_TYPE.SLIDEIN : SLIDEIN_TYPE.NONE;
    }

    /**
     * Whether the action bar shows the sponsor logo.
     */
    public boolean isActionBarLogoEnabled() {
        return getBoolean(R.bool.GP_ACTION_BAR_LOGO_ENABLED);
    }

    /**
     * Whether the device has Bluetooth LE, which beacons need.
     */
    public boolean hasBeaconFeature() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Whether the device has location, which geofences need.
     */
    public boolean hasGeofenceFeature() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public String getApiBaseUrl() {
        return getString(R.string.GP_API_BASE_URL);
    }

    public String getApiUrl() {
        return getString(R.string.GP_API_URL);
    }

    public String getFestApiUrl() {
        return getString(R.string.GP_FEST_API_URL);
    }

    public String getAssetsUrl() {
        return getString(R.string.GP_ASSETS_URL);
    }

    public String getBingoAssetsUrl() {
        return getString(R.string.GP_BINGO_ASSETS_URL);
    }

    public String getUdid() {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public String getDeviceId() {
        return getUdid();
    }

    public double getLastLatitude() {
        // Coordinates are stored as the raw bits of the double, because preferences hold no double
        // type; an unset key reads as 0.0.
        return Double.longBitsToDouble(global.getLong("LastLatitude", 0));
    }

    public double getLastLongitude() {
        return Double.longBitsToDouble(global.getLong("LastLongitude", 0));
    }

    public void setLatitude(double latitude) {
        global.edit().putLong("LastLatitude", Double.doubleToLongBits(latitude)).apply();
    }

    public void setLongitude(double longitude) {
        global.edit().putLong("LastLongitude", Double.doubleToLongBits(longitude)).apply();
    }

    public boolean needsDeviceRegistration() {
        // Defaults to true, so a fresh install asks for registration until false is stored.
        return global.getBoolean("NeedsDeviceRegistration", true);
    }

    public void setNeedsDeviceRegistration(boolean needsRegistration) {
        global.edit().putBoolean("NeedsDeviceRegistration", needsRegistration).apply();
    }

    public void setPushToken(String token) {
        global.edit().putString("PushToken", token).apply();
    }

    public boolean isLocalizationEnabled() {
        return getBoolean(R.bool.GP_LOCALIZATION_ENABLED);
    }

    public boolean isKruxEnabled() {
        // Enabled whenever the config id resolves to non-empty text.
        return getString(R.string.GP_KRUX_CONFIG_ID) != null;
    }

    public String getKruxFestivalName() {
        return getAppName();
    }

    public boolean isSharingEnabled() {
        return getBoolean(R.bool.GP_SHARING_ENABLED);
    }

    public boolean isShareEnabled() {
        return isSharingEnabled();
    }

    public boolean isTicketingEnabled() {
        // Ticketing follows the presence of a tickets URL rather than a boolean flag.
        return getString(R.string.AP_TICKETS_URL) != null;
    }
}
