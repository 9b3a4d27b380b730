/*
 * Shows a developer screen with read-only social configuration: the app id and the push and news
 * feed ids from the app config, plus the Facebook app id and token from the social settings.
 * Everything happens in onViewCreated. It looks up the five TextViews, turns each value into text
 * and sets it, then installs the layout's toolbar as the action bar with a tinted back arrow.
 * Unlike the presence details screen, it registers no click listeners and needs nothing from its
 * host beyond being an AppCompatActivity.
 */
package com.bridania.master.developer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.AppConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SocialSettings;

public class DeveloperViewSocialDetailsFragment extends BaseFragment {

    String TAG = DeveloperViewSocialDetailsFragment.class.getSimpleName();
    private Toolbar toolbar;

    private TextView appIdView;
    private TextView pushFeedIdView;
    private TextView newsFeedIdView;
    private TextView facebookAppIdView;
    private TextView facebookTokenView;

    private String appId;
    private String pushFeedId;
    private String newsFeedId;
    private String facebookAppId;
    private String facebookToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.developer_view_social_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Both settings objects are read once each time the view is created, so the screen shows
        // the values current at that moment and does not refresh if they change later.
        AppConfig appConfig = AppSettings.getAppConfig();
        SocialSettings socialSettings = AppSettings.getSocialSettings();

        appIdView = (TextView)v.findViewById(AppResources.IdRes.details_app_id_value_textview);
        pushFeedIdView = (TextView)v.findViewById(AppResources.IdRes.details_push_feed_id_value_textview);
        newsFeedIdView = (TextView)v.findViewById(AppResources.IdRes.details_news_feed_id_value_textview);
        facebookAppIdView = (TextView)v.findViewById(AppResources.IdRes.details_facebook_app_id_value_textview);
        facebookTokenView = (TextView)v.findViewById(AppResources.IdRes.details_facebook_token_value_textview);

        appId = String.valueOf(appConfig.appId);
        // The feed ids go through Long.valueOf and then String.valueOf, so they are shown as plain
        // decimal digits.
        pushFeedId = String.valueOf(Long.valueOf(appConfig.getPushFeedId()));
        newsFeedId = String.valueOf(Long.valueOf(appConfig.getNewsFeedId()));
        facebookAppId = socialSettings.getFacebookAppId();
        facebookToken = socialSettings.getFacebookToken();

        appIdView.setText(appId);
        pushFeedIdView.setText(pushFeedId);
        newsFeedIdView.setText(newsFeedId);
        facebookAppIdView.setText(facebookAppId);
        facebookTokenView.setText(facebookToken);

        // Installing the toolbar needs the host to be an AppCompatActivity. The action bar fetched
        // on the next lines is the one backed by this toolbar.
        toolbar = (Toolbar) v.findViewById(AppResources.IdRes.developer_view_social_details_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        Drawable icon = getResources().getDrawable(AppResources.DrawableRes.ic_action_arrow_back);
        // SRC_ATOP tints only the arrow's opaque pixels, giving the back icon the nav bar text
        // color without changing its shape.
        icon.setColorFilter(getResources().getColor(AppResources.ColorRes.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(icon);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
