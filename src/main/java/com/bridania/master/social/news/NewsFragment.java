/*
 * Builds the tab list for the news screen's spinner from configuration. The possible tabs are
 * official news, Twitter, Facebook, Instagram and a generic web view, and each is added only when
 * its setting is present. Each tab carries a sort key read from app config, and the list is
 * ordered by that key. Spinner selections are passed by position to the host through
 * SpinnerSelectListener, which is looked up in onAttach.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.config.AppConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.instagram.InstagramNewsWebFragment;
import com.bridania.master.social.news.facebook.FacebookNewsFragment;
import com.bridania.master.util.ClassLoading;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsFragment extends SocialSpinnerFragment {

    private List<SpinnerItem> items;
    private SpinnerSelectListener listener;
    private AppConfig config = AppSettings.getAppConfig();

    /**
     * Orders tabs by ascending sort key. Collections.sort is stable, so tabs with equal keys keep
     * insertion order: official, Twitter, Facebook, Instagram, web view.
     */
    private static final Comparator<SpinnerItem> ORDER_COMPARATOR = new Comparator<SpinnerItem>() {
        @Override
        public int compare(SpinnerItem lhs, SpinnerItem rhs) {
            return lhs.getSortKey() - rhs.getSortKey();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is looked up on attach so that onSpinnerItemSelected can reach it later.
        this.listener = getCallback(SpinnerSelectListener.class);
    }

    @Override
    public final List<SpinnerItem> getSpinnerItems() {
        // The list is built once and cached for this fragment. Settings that change after the
        // first call do not alter the tabs.
        if (items == null) {
            items = new ArrayList<SpinnerItem>();

            if (AppSettings.getAppConfig().hasOfficialNews()) {
                final Bundle args = getArguments();
                final Context activity = getActivity();
                // The official tab's fragment class is loaded by a name held in a string resource,
                // and the tab receives this fragment's own arguments.
                items.add(new SpinnerTab(getString(R.string.news_official_news),
                        ClassLoading.loadClass(activity, activity.getString(R.string.launch_official_news_fragment)),
                        args, getSortKey(AppConfig.NewsTab.OFFICIAL)));
            }

            if (!TextUtils.isEmpty(AppSettings.getPreferences().getTwitterUrl())) {
                final Bundle bundle = new Bundle();
                // Twitter opens in the generic WebFragment, which receives the URL under
                // webview_url.
                bundle.putString("webview_url", AppSettings.getPreferences().getTwitterUrl());
                items.add(new SpinnerTab(getString(R.string.twitter), WebFragment.class, bundle, getSortKey(AppConfig.NewsTab.TWITTER)));
            }

            if (!TextUtils.isEmpty(AppSettings.getPreferences().getFacebookUrl())) {
                items.add(new SpinnerTab(getString(R.string.facebook), FacebookNewsFragment.class, getSortKey(AppConfig.NewsTab.FACEBOOK)));
            }

            if (!TextUtils.isEmpty(AppSettings.getPreferences().getInstagramNewsUrl())) {
                items.add(new SpinnerTab(getString(R.string.instagram), InstagramNewsWebFragment.class, getSortKey(AppConfig.NewsTab.INSTAGRAM)));
            }

            // The configured title is used twice: as the tab label and as the webview_title
            // argument.
            if (!TextUtils.isEmpty(AppSettings.getPreferences().getConfigString(R.string.SP_NEWS_WEBVIEW_URL))) {
                String title = AppSettings.getPreferences().getConfigString(R.string.SP_NEWS_WEBVIEW_TITLE);
                String url = AppSettings.getPreferences().getConfigString(R.string.SP_NEWS_WEBVIEW_URL);

                final Bundle bundle = new Bundle();
                bundle.putString("webview_title", title);
                bundle.putString("webview_url", url);

                items.add(new SpinnerTab(title, WebFragment.class, bundle, getSortKey(AppConfig.NewsTab.WEBVIEW)));
            }
        }

        if (items != null) {
            // The list is sorted on every call. For example, with Twitter at key 1 and official at
            // key 2, Twitter comes first.
            Collections.sort(items, ORDER_COMPARATOR);
        }

        return items;
    }

    private int getSortKey(int tabType) {
        if (tabType == AppConfig.NewsTab.OFFICIAL) {
            return config.getSortOrder(R.integer.AP_NEWS_SORT_NEWS);
        } else if (tabType == AppConfig.NewsTab.TWITTER) {
            return config.getSortOrder(R.integer.AP_NEWS_SORT_TWITTER);
        } else if (tabType == AppConfig.NewsTab.FACEBOOK) {
            return config.getSortOrder(R.integer.AP_NEWS_SORT_FACEBOOK);
        } else if (tabType == AppConfig.NewsTab.INSTAGRAM) {
            return config.getSortOrder(R.integer.AP_NEWS_SORT_INSTAGRAM);
        } else if (tabType == AppConfig.NewsTab.WEBVIEW) {
            return config.getSortOrder(R.integer.AP_NEWS_SORT_WEBVIEW);
        } else {
            // Unknown tab types get the largest key, so they sort last.
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public final boolean shouldKeepSpinnerState() {
        return false;
    }

    @Override
    public final void onSpinnerItemSelected() {
        // Falls back to position 0 when there is no spinner.
        listener.onPositionSelected(spinner != null ? spinner.getSelectedItemPosition() : 0);
    }

    public interface SpinnerSelectListener {
        void onPositionSelected(int position);
    }
}
