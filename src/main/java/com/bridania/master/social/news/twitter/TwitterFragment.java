package com.bridania.master.social.news.twitter;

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

/**
 * The Twitter account row of the settings screen: the festival's handle, checked while the user
 * is signed in with Twitter; a tap then signs out. The settings screen adds it under TAG and hands
 * it every activity result.
 */
public class TwitterFragment extends BaseFragment {

    public static final String TAG = TwitterFragment.class.getSimpleName();

    private CheckedTextView accountView;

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
        showAccount();
    }

    @Override
    public void onClick(View v) {
        if (SocialSettings.isTwitterLoggedIn()) {
            Twitter.getSessionManager().setActiveSession(null);
            showAccount();
        }
    }

    private void showAccount() {
        final SocialSettings social = AppSettings.getSocialSettings();
        accountView.setText(social.hasTwitterHandle() ? getString(R.string.twitter) + " @" + social.getTwitterHandle() : getString(R.string.twitter));
        accountView.setChecked(SocialSettings.isTwitterLoggedIn());
    }
}
