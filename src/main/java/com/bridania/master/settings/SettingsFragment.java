/*
 * Builds the settings screen in code inside a ScrollView. A Facebook section comes first, then a
 * frame that hosts TwitterFragment's own view, then a section with the Spotify, location-sharing
 * and push-topic rows. onViewCreated attaches the Facebook and Twitter fragments and fills the
 * rows through refreshSettings. On first creation it may also run the sign-in or sign-out that
 * AUTO_LOGIN_TYPE asks for. refreshSettings throws away the rows and rebuilds them from the stored
 * state each time, so it is called again after any change that alters them. In auto mode,
 * finishAutoLogin decides the activity's result by reading the state after the attempt, not the
 * callback that ended it.
 */
package com.bridania.master.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.model.PushTag;
import com.bridania.master.push.gcm.GcmHelper;
import com.bridania.master.radio.spotify.SpotifyLogin;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.util.AppUtils;
import com.facebook.Profile;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.List;

/**
 * The settings screen: the user's Facebook, Twitter and Spotify accounts and the push topics they
 * follow. With an AUTO_LOGIN_TYPE argument it signs in to Facebook (1) or Twitter (2), or signs
 * out of Facebook (3), straight away and ends its screen when done.
 */
public class SettingsFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = "settings_fragment";

    /**
     * Implemented by the screen that hosts the settings.
     */
    public interface Listener {
    }

    /**
     * This section is separate from content so the Facebook row sits above the Twitter frame and
     * the other rows sit below it.
     */
    private LinearLayout facebookContent;
    private LinearLayout content;
    private FacebookFragment facebookFragment;

    public static SettingsFragment newInstance(Bundle args) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the signed-in user's Facebook id and name for the settings screen.
     */
    public static void saveFacebookProfile(Profile profile) {
        PrefsStore prefs = AppSettings.getPrefs();
        prefs.putString("FacebookUserId", profile.getId());
        prefs.putString("FacebookUserName", profile.getFirstName() + " " + profile.getLastName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels. For example, a density of 2.0 gives 32 px, and the cast drops
        // any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        facebookContent = new LinearLayout(getActivity());
        facebookContent.setOrientation(LinearLayout.VERTICAL);
        layout.addView(facebookContent);

        // The Twitter row is TwitterFragment's own view.
        FrameLayout twitterContainer = new FrameLayout(getActivity());
        // The transaction in onViewCreated adds TwitterFragment into this id. The frame must
        // therefore be in the returned hierarchy before that point.
        twitterContainer.setId(R.id.container);
        layout.addView(twitterContainer);

        content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        layout.addView(content);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(getString(R.string.nav_settings));

        // Kept in a field because loginFacebook calls this instance.
        facebookFragment = FacebookFragment.addTo(getFragmentManager());
        // Added to the activity's fragments, where SettingsActivity hands it every activity result.
        if (TwitterFragment.findFragment(getFragmentManager()) == null) {
            // The lookup above means a recreated view reuses the TwitterFragment the fragment
            // manager already holds, instead of adding a second one.
            getFragmentManager().beginTransaction().add(R.id.container, new TwitterFragment(), TwitterFragment.TAG).commit();
        }

        refreshSettings();

        // Reads 0 when there are no arguments or no such key. Any value other than 1, 2 or 3
        // triggers nothing.
        int autoLoginType = getArguments() != null ? getArguments().getInt("AUTO_LOGIN_TYPE") : 0;
        // A non-null savedInstanceState means the screen is being restored. The auto action then
        // does not run a second time.
        if (savedInstanceState == null && autoLoginType == 1) {
            // Posted so the Facebook fragment added above is attached before it signs in.
            view.post(new Runnable() {
                @Override
                public void run() {
                    loginFacebook(true);
                }
            });
        } else if (savedInstanceState == null && autoLoginType == 2) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ((TwitterFragment) TwitterFragment.findFragment(getFragmentManager())).login(new Callback<TwitterSession>() {
                        @Override
                        public void success(Result<TwitterSession> result) {
                            finishAutoLogin();
                        }

                        @Override
                        public void failure(TwitterException exception) {
                            finishAutoLogin();
                        }
                    });
                }
            });
        } else if (savedInstanceState == null && autoLoginType == 3) {
            // Runs at once, with no post. finishAutoLogin then reports RESULT_OK when no Facebook
            // access token remains.
            FacebookFragment.logout();
            finishAutoLogin();
        }
    }

    /**
     * Rebuilds the rows from the current accounts and push topics.
     */
    public void refreshSettings() {
        // content is only set in onCreateView, so a call before the view exists does nothing.
        if (content == null) {
            return;
        }
        // Clearing first stops each rebuild from appending a second copy of every row.
        facebookContent.removeAllViews();
        content.removeAllViews();

        // The click listener uses this value as it was at build time. The logout branch calls
        // refreshSettings so that the rebuilt row gets a listener for the new state.
        final boolean facebookLoggedIn = SocialSettings.isFacebookLoggedIn();
        // The name comes from the "FacebookUserName" value that saveFacebookProfile stores. When
        // signed out, the row shows only the label.
        addAccountRow(facebookContent, R.string.facebook, facebookLoggedIn ? AppSettings.getPrefs().getString("FacebookUserName", null) : null,
                facebookLoggedIn ? R.string.axs_logout : R.string.facebook_login_button_dialog, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (facebookLoggedIn) {
                            FacebookFragment.logout();
                            refreshSettings();
                        } else {
                            loginFacebook(false);
                        }
                    }
                });

        // Checked once a Spotify sign-in has left its token.
        CheckedTextView spotifyView = (CheckedTextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_checked, content, false);
        spotifyView.setText(R.string.spotify);
        // The check only reflects whether a Spotify token is stored. A click starts the login and
        // does not toggle the check, so the row changes only when refreshSettings next runs.
        spotifyView.setChecked(AppSettings.getSpotifySettings().getAccessToken() != null);
        // The result comes back to SettingsActivity.onActivityResult.
        spotifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotifyLogin.login(getActivity());
            }
        });
        content.addView(spotifyView);

        // Read at the next start, where the splash shares the location and MyApplication sets up Parse.
        final CheckedTextView locationView = (CheckedTextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_checked, content, false);
        locationView.setText(R.string.share_my_location);
        locationView.setChecked(SocialSettings.isLocationSharingEnabled());
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is toggled first, and its new state is what gets persisted.
                locationView.toggle();
                SocialSettings.setLocationSharingEnabled(locationView.isChecked());
            }
        });
        content.addView(locationView);

        List<PushTag> pushTags = PushTag.findUserVisible();
        // The header appears only when there is at least one user-visible topic.
        if (pushTags.size() > 0) {
            TextView header = new TextView(getActivity());
            header.setText(R.string.notifications_title);
            content.addView(header);

            for (final PushTag pushTag : pushTags) {
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(pushTag.displayName);
                // The initial state is set before the listener is attached. Filling the list
                // therefore saves nothing and starts no upload.
                checkBox.setChecked(pushTag.registered);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        pushTag.saveRegistered(isChecked);
                        // The upload flag is set before the sync task starts, so the task sees
                        // that an upload is needed.
                        AppSettings.getAppConfig().setNeedsPushDeviceUpload(true);
                        // The topics travel in the device registration, so it is sent again.
                        AppUtils.executeAsyncTask(new GcmHelper.DeviceSyncTask(), new Object[0]);
                    }
                });
                content.addView(checkBox);
            }
        }
    }

    /**
     * The name is given width 0 and weight 1 so it fills the space the button leaves. With a null
     * onClick the row has no button. With a non-null account the text reads "<label>: <account>".
     */
    private void addAccountRow(LinearLayout parent, int nameRes, String account, int buttonTextRes, View.OnClickListener onClick) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView name = new TextView(getActivity());
        name.setText(account != null ? getString(nameRes) + ": " + account : getString(nameRes));
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        if (onClick != null) {
            Button button = new Button(getActivity());
            button.setText(buttonTextRes);
            button.setOnClickListener(onClick);
            row.addView(button);
        }

        parent.addView(row);
    }

    /**
     * Success stores the profile and rebuilds the rows. In auto mode, every outcome (success,
     * cancel or error) ends the screen.
     */
    final void loginFacebook(final boolean autoLogin) {
        facebookFragment.loginWithListener(new FacebookFragment.LoginListener() {
            @Override
            public void onLoginSuccess() {
                // The profile can be absent at this point. The stored name is then left as it was.
                if (Profile.getCurrentProfile() != null) {
                    saveFacebookProfile(Profile.getCurrentProfile());
                }
                refreshSettings();
                if (autoLogin) {
                    finishAutoLogin();
                }
            }

            @Override
            public void onLoginCancel() {
                if (autoLogin) {
                    finishAutoLogin();
                }
            }

            @Override
            public void onLoginError() {
                if (autoLogin) {
                    finishAutoLogin();
                }
            }
        });
    }

    /**
     * An automatic sign-in or sign-out ends the screen, telling its caller whether it worked.
     */
    final void finishAutoLogin() {
        Activity activity = getActivity();
        // A fragment that is no longer attached has no activity, and then neither a result is set
        // nor anything finished.
        if (activity != null) {
            int type = getArguments().getInt("AUTO_LOGIN_TYPE");
            // For type 3, done means no Facebook token remains. For type 2, it means an active
            // Twitter session. For anything else, it means a Facebook token is present.
            boolean done = type == 3 ? !SocialSettings.isFacebookLoggedIn()
                    : type == 2 ? SocialSettings.isTwitterLoggedIn() : SocialSettings.isFacebookLoggedIn();
            activity.setResult(done ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
