/*
 * Hosts the settings fragment and can also be opened to drive a social login. The static intent
 * builders resolve the concrete activity class from a string resource, and the login builders add
 * AUTO_LOGIN together with a type (1 Facebook, 2 Twitter). onCreate reads those extras, finishes
 * with RESULT_OK when the requested state already holds, and otherwise passes the type on to the
 * fragment. onActivityResult stores a Spotify token and refreshes the fragment once the connection
 * succeeds, and hands every result to the Twitter fragment when one is attached.
 */
package com.bridania.master.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.StringRes;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SocialSettings;
import com.bridania.master.radio.spotify.SpotifyLogin;
import com.bridania.master.radio.spotify.SpotifyLogin.LoginCallback;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.util.ClassLoading;
import com.bridania.master.analytics.AnalyticsTracker;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

public class SettingsActivity extends BaseActivity implements SettingsFragment.Listener {

    public static Intent newIntent(Context context) {
        // The target class name comes from a string resource, so each app build decides which
        // settings activity opens.
        return new Intent(context, getSettingsClass(context));
    }

    public static Intent facebookLoginIntent(Context context) {
        Intent i = new Intent(context, getSettingsClass(context));
        i.putExtra("AUTO_LOGIN", true);
        i.putExtra("AUTO_LOGIN_TYPE", 1);
        return i;
    }

    public static Intent twitterLoginIntent(Context context) {
        Intent i = new Intent(context, getSettingsClass(context));
        i.putExtra("AUTO_LOGIN", true);
        i.putExtra("AUTO_LOGIN_TYPE", 2);
        return i;
    }

    private static Class<?> getSettingsClass(Context context) {
        return ClassLoading.loadClass(context, context.getString(StringRes.launch_settings_activity));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersVisible(false);

        Bundle args = getIntent().getExtras();
        boolean autoLogin = BundleHelper.getOrDefault("AUTO_LOGIN", false, args);

        Bundle fragArgs = new Bundle();

        if (autoLogin) {
            // When AUTO_LOGIN is true the type must be present; both login intent builders set the
            // two extras together.
            int type = (Integer) BundleHelper.getRequired("AUTO_LOGIN_TYPE", args);
            switch (type) {
                case 1:
                    SocialSettings settings = AppSettings.getSocialSettings();
                    // finish() doesn't return, so the fragment transaction below still runs with
                    // empty fragment arguments.
                    if (SocialSettings.isFacebookLoggedIn()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        fragArgs.putInt("AUTO_LOGIN_TYPE", 1);
                    }
                    break;
                case 2:
                    settings = AppSettings.getSocialSettings();
                    if (SocialSettings.isTwitterLoggedIn()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        fragArgs.putInt("AUTO_LOGIN_TYPE", 2);
                    }
                    break;
                case 3:
                    settings = AppSettings.getSocialSettings();
                    // Type 3 is the reverse of type 1: it finishes when Facebook is not logged in
                    // and otherwise passes 3 to the fragment.
                    if (!SocialSettings.isFacebookLoggedIn()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        fragArgs.putInt("AUTO_LOGIN_TYPE", 3);
                    }
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag is what onActivityResult uses later to find this fragment and refresh it.
        ft.replace(IdRes.content_frame, SettingsFragment.newInstance(fragArgs), SettingsFragment.FRAGMENT_TAG);
        ft.commit();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Spotify login result
        if (requestCode == SpotifyLogin.REQUEST_CODE) {
            final AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);
            switch (response.getType()) {
                case TOKEN:
                    AnalyticsTracker.trackEventWithLabel(this,
                            getString(StringRes.analytics_category_radio),
                            getString(StringRes.analytics_action_authenticate),
                            getString(StringRes.analytics_label_spotify_login));
                    
                    String token = response.getAccessToken();
                    // The token is saved to the radio settings before connect is called, and the
                    // fragment refreshes only on the success callback.
                    AppSettings.getRadioSettings().setSpotifyAccessToken(token);
                    SpotifyLogin.connect(getApplicationContext(), new LoginCallback() {

                        @Override
                        public void onError(int errorType) {
                            Toast.makeText(getBaseContext(), "Spotify login failed.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess() {
                            FragmentManager fm = getSupportFragmentManager();
                            // Found by the tag set in onCreate; refreshSettings redraws it so the
                            // new Spotify state shows.
                            SettingsFragment settings = (SettingsFragment) fm.findFragmentByTag(SettingsFragment.FRAGMENT_TAG);
                            settings.refreshSettings();
                        }

                    });
                    break;
                case ERROR:
                    // Only ERROR shows a message; any other response type is ignored.
                    Toast.makeText(this, StringRes.spotify_login_failed, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        // Every result, including Spotify's, is forwarded, so the Twitter fragment receives its
        // login result whatever the request code.
        Fragment twitter = TwitterFragment.findFragment(getSupportFragmentManager());
        if (twitter != null) {
            twitter.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
