/*
 * Splash screen that starts the app's start-up work and then moves on to the landing or onboarding
 * screen. onCreate checks Play Services, starts push registration and asks PackageSync to check
 * for updates. Its completion callback handles accounts, analytics, map sync and audio features.
 * For non-promoter apps that callback launches the next screen itself; promoter apps instead wait
 * for a SplashTimer and for the activity to be resumed, and launchLandingIfReady combines the two.
 * A GoogleApiClient, connected between onStart and onStop, saves the last known location into the
 * global config.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.bridania.master.api.MasterApi;
import com.bridania.master.lineup.ScheduleSync;
import com.bridania.master.garmevel.GarmevelHandler;
import com.bridania.master.map.update.MapUpdater;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.manager.environment.BeaconEnvironment;
import com.bridania.master.push.gcm.PlayServicesErrorRunnable;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.config.GlobalConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SessionStore;
import com.bridania.master.settings.SocialSettings;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ClassLoading;
import com.bridania.master.util.PackageSync;
import com.bridania.master.util.PermissionUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import org.altbeacon.beacon.BeaconManager;

public class SplashAppActivity extends AnalyticActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = SplashAppActivity.class.getSimpleName();

    private GoogleApiClient googleApiClient;
    /**
     * Starts true so that a splash timer finishing before the first pause can still launch;
     * onPause clears it and onResume sets it again.
     */
    private boolean resumed = true;

    /**
     * Set by SplashTimer.onFinish; together with resumed it gates the promoter-app launch.
     */
    boolean splashTimeElapsed = false;
    /**
     * Holds the onStart timestamp until onConnected replaces it with the connection time in
     * milliseconds; for example, a start at 1000 and a connection at 1450 gives 450.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        if (AppSettings.getGlobalConfig().isPromoterApp()) {
            long millis = AppSettings.getAppConfig().getLong(R.integer.AP_SPLASH_DISPLAY_LENGTH);
            // Using the display length as both the duration and the tick interval makes the timer
            // finish once at the end; for example, 3000 ms calls onFinish after three seconds.
            new SplashTimer(this, millis, millis).start();
        }

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        // check if GCM service is available on device
        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean gcmAvailable;
        // Any status other than success disables push registration; user-recoverable errors also
        // show the Play Services error dialog on the UI thread.
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(playServicesStatus)) {
                runOnUiThread(new PlayServicesErrorRunnable(playServicesStatus, this));
            }
            gcmAvailable = false;
        } else {
            gcmAvailable = true;
        }
        if (gcmAvailable) {startService(new Intent(this, RegistrationIntentService.class));}

        // Shows a warning toast when proximity is enabled, the beacon test environment is active,
        // and either the API base URL contains "beacons-" or the API timeout equals 95.
        if ((AppUtils.getApiBaseUrl().contains("beacons-") || AppUtils.getApiTimeout() == 95L) && ProximityManager.isEnabled() && BeaconEnvironment.isTestEnvironment()) {
            Toast.makeText(this, "Application is using the beacon test environment!", Toast.LENGTH_LONG).show();
        }

        //Some Nova-only things
        final GlobalConfig.Software currentSoftware = AppSettings.getGlobalConfig().getSoftware();
        // Schedule sync runs at start-up only for the NOVA software variant when schedule sync is
        // enabled.
        if (currentSoftware == GlobalConfig.Software.NOVA && AppSettings.getAppConfig().isScheduleSyncEnabled()) {
            ScheduleSync.sync(null);
        }

        // Runs once PackageSync has finished its update check, so all work below waits for that
        // check.
        PackageSync.CompletionCallback completionCallback = new PackageSync.CompletionCallback() {

            @Override
            public void onComplete() {

                try {
                    // With v3 user accounts enabled, a missing session account leads to creating
                    // an anonymous user, and an existing one leads to fetching push messages. The
                    // results of both requests are ignored, and pending analytics are then posted.
                    if (AppSettings.getGlobalConfig().getBoolean(R.bool.GP_ENABLE_V3_USER_ACCOUNT)) {
                        AppSettings.getSessionStore();

                        // Create anonymous account
                        if (SessionStore.getAccount() == null) {
                            MasterApi.postToUrl(SplashAppActivity.this, MasterApi.getAnonymousUserUrl(), new MasterApi.ResultCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        } else {
                            // if account exists already, pull push messages
                            MasterApi.fetchPushNotifications(SplashAppActivity.this, new MasterApi.ResultCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        }

                        if (AppSettings.getSessionStore().hasPendingAnalytics()) {
                            MasterApi.postAnalytics(SplashAppActivity.this.getApplicationContext());
                        }
                    }

                    if (AppSettings.getAppConfig().isKruxEnabled() && AppSettings.getAppConfig().getKruxConfigId() != null) {
                        new com.tornerix.androidsdk.aggregator.EventAggregator() {};
                    }
                } catch (Exception e) {
                    // Any exception in the account, analytics or aggregator steps is printed and
                    // swallowed, so beacon setup, map sync and the launch below still run.
                    e.printStackTrace();
                }

                BeaconManager.getInstanceForApplication(SplashAppActivity.this.getApplicationContext()).setRegionStatePeristenceEnabled(false);

                // Map work runs on a background thread: non-promoter apps always sync and unpack
                // maps, and promoter apps do so only when no map configurations exist yet.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!AppSettings.getGlobalConfig().isPromoterApp() || !MapUpdater.hasMapConfigurations()) {
                            MapUpdater.syncMapConfigurations();

                            MapUpdater.unpackAssetMaps(SplashAppActivity.this.getApplicationContext());
                        }
                    }
                });

                // Garmevel starts only when it is enabled and record-audio permission is already
                // granted; no permission is requested here.
                if (AppSettings.getAppConfig().isGarmevelEnabled() && PermissionUtils.hasRecordAudioPermission(getApplicationContext())) {
                    GarmevelHandler.start(getApplication(), AppSettings.getAppConfig().isGarmevelIterationMode());
                }

                // Non-promoter apps leave the splash screen as soon as the start-up work is
                // queued; promoter apps leave through launchLandingIfReady instead.
                if (!AppSettings.getGlobalConfig().isPromoterApp()) {
                    startActivity(SplashAppActivity.buildLaunchIntent(SplashAppActivity.this.getApplicationContext(), new Intent()));
                    SplashAppActivity.this.finish();
                }
            }
        };

        //Checks for package sync updates.
        new PackageSync(getApplicationContext(), completionCallback);
    }

    /**
     * Launches only when the splash time has elapsed and the activity is in the foreground. It is
     * called from both SplashTimer.onFinish and onResume, so whichever happens last does the
     * launch, and finish removes the splash from the back stack.
     */
    final void launchLandingIfReady() {
        if (splashTimeElapsed && resumed) {
            startActivity(SplashAppActivity.buildLaunchIntent(SplashAppActivity.this, new Intent()));
            SplashAppActivity.this.finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;


        launchLandingIfReady();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this stops a timer that finishes in the background from starting the next
        // screen; the launch then waits for the next onResume.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (AppSettings.getGlobalConfig().isPromoterApp()) {
            ProximityManager.release(getApplicationContext());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting in onStart and disconnecting in onStop keeps the location client active only
        // while the splash screen is visible.
        googleApiClient.connect();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is disabled on the splash screen
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (connectionResult.hasResolution()) {
            try {
                // Lets Play Services start its resolution UI from this activity; a failure to send
                // the intent is only printed.
                connectionResult.startResolutionForResult(this, 9000);
            } catch(IntentSender.SendIntentException ex) {
                ex.printStackTrace();
            }
        } else {
            CharSequence errorString = GooglePlayServicesUtil.getErrorString(connectionResult.getErrorCode());

        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        startTime = System.currentTimeMillis() - startTime;


        Location location = null;

        // The last location can be null, for example when no fix is available, and then nothing is
        // stored or shared.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }

        if (location != null) {

            final double lat = location.getLatitude();
            final double lon = location.getLongitude();

            // The coordinates always go into the global config; they are shared only when location
            // sharing is enabled in the social settings.
            AppSettings.getGlobalConfig().setLatitude(lat);
            AppSettings.getGlobalConfig().setLongitude(lon);
            AppSettings.getSocialSettings();

            if (SocialSettings.isLocationSharingEnabled()) {
                LocationSharing.shareLocation(location);
            }
        }
    }

    /**
     *
     * @param context the context used to resolve the launch activity
     * @param intent The Intent to prepare. Usually a default Intent (ex : new Intent()).
     * @return Launch Intent for splash flows. Prepares intent for onboarding, if that feature is enabled - otherwise proceeds as usual.
     */
    public static Intent buildLaunchIntent(Context context, Intent intent) {

        // Onboarding is chosen only for non-promoter apps with onboarding enabled. Otherwise the
        // class named by R.string.launch_landing_activity is loaded, and a name that cannot be
        // loaded throws IllegalStateException instead of returning an intent with no target.
        if (!AppSettings.getGlobalConfig().isPromoterApp() && AppSettings.getGlobalConfig().getBoolean(R.bool.GP_ONBOARDING_ENABLED)) {
            intent.setClass(context, ActivityRouter.getOnboardingActivity(context));
        } else {
            Class<?> launchActivity = ClassLoading.loadClass(context, context.getString(R.string.launch_landing_activity));
            if (launchActivity == null) {
                throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing_activity properly defined");
            }
            intent.setClass(context, launchActivity);
        }

        return intent;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
