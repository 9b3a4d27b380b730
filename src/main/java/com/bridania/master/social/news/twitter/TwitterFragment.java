/*
 * Shows one checkable row for the Twitter account and toggles sign-in when it is tapped. Sign-in
 * goes through TwitterAuthClient. Its result arrives as an activity result, which onActivityResult
 * passes on to the same client kept in authClient. showAccount redraws the row from the shared
 * settings and session state; it runs on resume, after sign-out and after a successful sign-in.
 */
package com.bridania.master.social.news.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SocialSettings;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * The Twitter account row of the settings screen: the festival's handle, checked while the user
 * is signed in with Twitter; a tap signs in, or out when signed in. The settings screen adds it
 * under TAG and hands it every activity result, which the sign-in waits for.
 */
public class TwitterFragment extends BaseFragment {

    public static final String TAG = TwitterFragment.class.getSimpleName();

    private CheckedTextView accountView;
    /**
     * Set by login and kept so that onActivityResult can reach the client that started the flow;
     * it is null until the first sign-in, and until then results are ignored.
     */
    private TwitterAuthClient authClient;

    public static Fragment findFragment(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        accountView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_checked, container, false);
        accountView.setOnClickListener(this);
        return accountView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The row is redrawn on every resume, so a sign-in or sign-out done elsewhere shows up.
        showAccount();
    }

    @Override
    public void onClick(View v) {
        if (SocialSettings.isTwitterLoggedIn()) {
            // Clearing the active session signs the user out; the row is redrawn right away to
            // uncheck it.
            Twitter.getSessionManager().setActiveSession(null);
            showAccount();
        } else {
            login(null);
        }
    }

    /**
     * Starts the Twitter sign-in; its result comes back through onActivityResult.
     */
    public void login(final Callback<TwitterSession> callback) {
        authClient = new TwitterAuthClient();
        authClient.authorize(getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                showAccount();
                // The caller's callback is optional; the row is refreshed before the caller is
                // told.
                if (callback != null) {
                    callback.success(result);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                if (callback != null) {
                    callback.failure(exception);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showAccount() {
        final SocialSettings social = AppSettings.getSocialSettings();
        // With a handle, the twitter string is followed by a space, @ and the handle, e.g. handle
        // fest appends " @fest"; without a handle, the row shows only the twitter string.
        accountView.setText(social.hasTwitterHandle() ? getString(R.string.twitter) + " @" + social.getTwitterHandle() : getString(R.string.twitter));
        accountView.setChecked(SocialSettings.isTwitterLoggedIn());
    }
}
