/*
 * Sets up app-wide services in onCreate and holds the state used to track background inactivity.
 * It registers InactivityCallbacks, which reads and writes the timer, task and timeout flag held
 * here. It then starts storage, settings, geofencing, analytics, crash reporting, localisation,
 * social and sharing services, with the settings store ready before any step that reads
 * configuration. Optional services start only when their configuration values or feature flags
 * call for them.
 */
package com.bridania.master;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.view.ViewConfiguration;

import co.ralverio.sdk.LokaliseSDK;

import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.geofence.GeofenceManager;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SocialSettings;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.SharingManager;
import com.bridania.master.util.AppContext;
import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MyApplication extends Application {

    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Set by InactiveTimeoutTask after a pause has lasted three seconds and read by
     * InactivityCallbacks on resume; package-private so those classes can share it.
     */
    boolean inactiveTimeoutElapsed = false;
    Timer timer;
    TimerTask timerTask;

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new InactivityCallbacks(this);

    @Override
    public void onCreate() {
        super.onCreate();

        inactiveTimeoutElapsed = false;

        // Registered first, so pauses and resumes are tracked from the very first activity.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        AppContext.setContext(this);

        // Set up DBFlow
        FlowManager.init(new FlowConfig.Builder(this).openDatabasesOnInit(true).build());

        //Initialize the database provider
        DatabaseProvider.init(this);


        //Initialize AppSettings
        AppSettings.init(this);

        //Initialize Geofence Manager
        if (GeofenceManager.instance == null) {
            // Creates the shared geofence manager only once and keeps any instance already
            // assigned.
            GeofenceManager.instance = new GeofenceManager(this);
        }

        //Initialize the analytics trackers
        AnalyticsTracker.initTrackers(this);


        //use our custom uncaught exception handler
        AppExceptionHandler handler = new AppExceptionHandler();


        //The default uncaught exception handler only needs to be set up once for the whole application
        Thread.setDefaultUncaughtExceptionHandler(handler);


        //Initialize Lokalise when a project id and token are configured
        if (AppSettings.getAppConfig().getString(R.string.AP_LOKALISE_PROJECT_ID) != null && AppSettings.getAppConfig().getString(R.string.AP_LOKALISE_API_TOKEN) != null) {
            // Runs only when both the project id and the token resolve to non-null strings; it
            // then enables prerelease bundles and asks for updates.
            LokaliseSDK.init(AppSettings.getAppConfig().getString(R.string.AP_LOKALISE_API_TOKEN), AppSettings.getAppConfig().getString(R.string.AP_LOKALISE_PROJECT_ID), this);
            LokaliseSDK.enablePrerelease();
            LokaliseSDK.checkForUpdates();
        }

        //Initialize Twitter
        AppSettings.getSocialSettings();
        String twitterConsumerKey = SocialSettings.getTwitterConsumerKey();
        AppSettings.getSocialSettings();
        String twitterConsumerSecret = SocialSettings.getTwitterConsumerSecret();

        TwitterAuthConfig authConfig =  new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
        try {
            // Crashlytics and the Twitter kits register together through Fabric. Any exception is
            // swallowed so that a failed setup does not stop application start-up.
            Fabric.with(this, new Crashlytics(), new Twitter(authConfig), new TweetUi(),
                    new TweetComposer());
        } catch (Exception e) {
            //Initialization failures are ignored
        }

        //Only initialize Parse if we need it.
        if (SharingManager.isEnabled() || LocationSharing.isEnabled()) {
            //Initialize Parse
            String parseAppId = AppSettings.getAppConfig().getString(R.string.AP_PARSE_APPLICATION_ID);
            String parseClientKey = AppSettings.getAppConfig().getString(R.string.AP_PARSE_CLIENT_KEY);
            String parseServerUrl = AppSettings.getAppConfig().getString(R.string.AP_PARSE_SERVER_URL);

            // Parse is set up only when sharing or location sharing is enabled, using the
            // application id, client key and server URL from the app config.
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(parseAppId)
                    .clientKey(parseClientKey)
                    .server(parseServerUrl)
                    .build());
        }

        //Force the overflow menu to show on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Setting the private sHasPermanentMenuKey flag to false makes the framework treat the
            // device as having no hardware menu key, so the action bar shows its overflow menu. If
            // the field is missing or cannot be accessed, the exception is ignored.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext because it runs before onCreate, which lets
        // classes in secondary dex files load during initialisation.
        MultiDex.install(this);
    }
}
