/*
 * Exercises the settings screen and its social and push sign-ins under Robolectric, with fresh
 * databases holding the bundled package. Some tests open SettingsActivity from one of its intent
 * factories and idle the main looper. Others start the backend server and reach Settings by
 * tapping it on the app's start screen. Sign-in results are fed in through onActivityResult,
 * mostly with the request code the activity itself started with. They are then checked through
 * SocialSettings, AppSettings and the row texts found with AppStart.find. Facebook and Twitter
 * sign-in state is static, so tearDown clears it and stops the server when a test started one.
 */
package com.bridania.master.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;

import com.bridania.master.AppStart;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.model.PushTag;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.twitter.sdk.android.Twitter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings and social sign-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    /**
     * Set only by settingsFromTheStart; tearDown stops it only when it is non-null, so tests that
     * never start a server skip that step.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = FreshDatabases.start();
        FreshDatabases.importBundledPackage();
    }

    @After
    public void tearDown() {
        // Access token, profile and Twitter session are process-wide, so they are cleared to keep
        // one test's sign-in from leaking into the next.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        Twitter.getSessionManager().setActiveSession(null);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The settings screen as a user reaches it: the app started, then Settings tapped on landing.
     */
    private Activity settingsFromTheStart() throws Exception {
        // Kept in the field so tearDown can stop it.
        server = Backend.start(app);
        return AppStart.tap(AppStart.launch(), "Settings");
    }

    private SettingsActivity open(Intent intent) {
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling the main looper runs whatever the activity posted during setup before the test
        // inspects started activities or views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aRefusedFacebookSignInEndsTheAutomaticSignInCancelled() {
        // With the Facebook login intent the activity starts a sign-in screen on its own. Its
        // request code is read from that started intent rather than hard-coded.
        final SettingsActivity activity = open(SettingsActivity.facebookLoginIntent(app));

        final int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // A cancelled result with no data must finish the activity with RESULT_CANCELED and leave
        // Facebook signed out.
        activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(SocialSettings.isFacebookLoggedIn());
    }

    @Test
    public void aTwitterSignInAskedForByTheScavengerHuntEndsSignedIn() {
        final SettingsActivity activity = open(SettingsActivity.twitterLoginIntent(app));

        final int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // A result carrying user_id 7 signs Twitter in and finishes the activity with RESULT_OK.
        activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("user_id", 7L));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(SocialSettings.isTwitterLoggedIn());
    }

    @Test
    public void theSpotifyAndTwitterRowsStartTheirSignIns() throws Exception {
        final Activity settings = settingsFromTheStart();
        final View root = settings.getWindow().getDecorView();

        AppStart.find(root, "Spotify").performClick();
        // The Spotify row starts its sign-in for result with request code 1337, the same code the
        // Spotify result test passes to onActivityResult.
        assertEquals(1337, shadowOf(settings).getNextStartedActivityForResult().requestCode);

        AppStart.find(root, "Twitter @harbourlights").performClick();
        // For the Twitter row only the start of some activity for result is checked, not its
        // request code.
        assertTrue(shadowOf(settings).getNextStartedActivityForResult() != null);
    }

    @Test
    public void theFacebookRowSignsInWithTheResultOfItsSignInScreen() throws Exception {
        final SettingsActivity settings = (SettingsActivity) settingsFromTheStart();
        final View root = settings.getWindow().getDecorView();

        AppStart.find(root, "Log In").performClick();
        // A cancelled result leaves the Facebook row as it was, still offering Log In.
        settings.onActivityResult(shadowOf(settings).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(AppStart.find(root, "Facebook") != null && AppStart.find(root, "Log In") != null);

        AppStart.find(root, "Log In").performClick();
        // A successful result supplies a token, a user id and both names. The row then shows the
        // full name and offers Log Out.
        settings.onActivityResult(shadowOf(settings).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "fb-token").putExtra("user_id", "42").putExtra("first_name", "Ada").putExtra("last_name", "Quay"));
        assertTrue(AppStart.find(root, "Facebook: Ada Quay") != null && AppStart.find(root, "Log Out") != null);
    }

    @Test
    public void aSignedInFacebookUserIsNamedAndCanSignOut() {
        // Sign-in state is set before the activity opens, so the screen has to pick it up when it
        // is created.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token"));
        SettingsFragment.saveFacebookProfile(new Profile("42", "Ada", "Quay"));

        final SettingsActivity activity = open(SettingsActivity.newIntent(app));
        final View root = activity.getWindow().getDecorView();
        assertTrue(AppStart.find(root, "Facebook: Ada Quay") != null);

        AppStart.find(root, "Log Out").performClick();

        assertFalse(SocialSettings.isFacebookLoggedIn());
        assertTrue(AppStart.find(root, "Log In") != null);
    }

    @Test
    public void aSpotifySignInKeepsItsTokenAndAFailedOneSaysSo() {
        final SettingsActivity activity = open(SettingsActivity.newIntent(app));

        // Request code 1337 is handled as the Spotify result: the returned access_token lands in
        // the Spotify settings and the Spotify row becomes checked.
        activity.onActivityResult(1337, Activity.RESULT_OK, new Intent().putExtra("access_token", "spotify-token"));

        assertEquals("spotify-token", AppSettings.getSpotifySettings().getAccessToken());
        assertTrue(((CheckedTextView) AppStart.find(activity.getWindow().getDecorView(), "Spotify")).isChecked());

        // A cancelled Spotify result that carries an error extra produces a failure toast.
        activity.onActivityResult(1337, Activity.RESULT_CANCELED, new Intent().putExtra("error", "access_denied"));
        assertEquals("Spotify login failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followingAPushTopicRegistersIt() {
        final SettingsActivity activity = open(SettingsActivity.newIntent(app));
        final View root = activity.getWindow().getDecorView();

        // The AllUsers topic is not offered.
        assertTrue(AppStart.find(root, "Everyone") == null);
        ((CheckBox) AppStart.find(root, "Lineup news")).performClick();

        // Ticking one topic leaves exactly one registered PushTag, named LineupNews without the
        // space in its label, and flags the device for a push upload.
        assertEquals(1, PushTag.findRegistered().size());
        assertEquals("LineupNews", PushTag.findRegistered().get(0).pushTagName);
        assertTrue(AppSettings.getAppConfig().needsPushDeviceUpload());
    }

    @Test
    public void aTickedTopicReachesTheServerAtOnce() throws Exception {
        final Activity settings = settingsFromTheStart();

        ((CheckBox) AppStart.find(settings.getWindow().getDecorView(), "Lineup news")).performClick();

        // Polls until the server holds this device's registration and its Tags JSON contains the
        // quoted label. The wait is needed because the upload is not finished when performClick
        // returns.
        Backend.waitFor(() -> server.getRegistration(Backend.UDID) != null
                && server.getRegistration(Backend.UDID).getAsJsonArray("Tags").toString().contains("\"Lineup news\""));
    }
}
