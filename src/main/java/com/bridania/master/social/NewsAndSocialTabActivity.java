package com.bridania.master.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.adapter.TabPagerAdapter.TabEntry;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.config.AppConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.instagram.InstagramSocialWebFragment;
import com.bridania.master.social.news.NewsFragment;
import com.bridania.master.social.news.NotificationsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * News, social and notifications in tabs. The news tab holds the source spinner of NewsFragment;
 * the social tab is there only when the app has a social page. The tab to open travels as an
 * AppConfig.NewsTab value.
 */
public class NewsAndSocialTabActivity extends PagerActivity implements NewsFragment.SpinnerSelectListener {

    private static final String EXTRA_TAB = "news_tab";

    private TabPagerAdapter tabAdapter;

    public static Intent createIntent(BaseActivity activity) {
        return createIntent(activity, AppConfig.NewsTab.OFFICIAL);
    }

    public static Intent createIntent(BaseActivity activity, int newsTab) {
        return new Intent(activity, NewsAndSocialTabActivity.class).putExtra(EXTRA_TAB, newsTab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.nav_news);

        final List<TabEntry> entries = new ArrayList<TabEntry>();
        entries.add(new TabEntry(NewsFragment.class, getString(R.string.nav_news), tagOf(AppConfig.NewsTab.OFFICIAL), 0));
        if (!TextUtils.isEmpty(AppSettings.getPreferences().getInstagramSocialUrl())) {
            entries.add(new TabEntry(InstagramSocialWebFragment.class, getString(R.string.nav_social), tagOf(AppConfig.NewsTab.SOCIAL), 1));
        }
        entries.add(new TabEntry(NotificationsFragment.class, getString(R.string.nav_notifications), tagOf(AppConfig.NewsTab.NOTIFICATIONS), 2));

        tabAdapter = new TabPagerAdapter(this, entries);
        setPagerAdapter(tabAdapter);

        // A tab the app does not have opens the news tab.
        if (savedInstanceState == null) {
            final int position = tabAdapter.getPositionForTag(tagOf(getIntent().getIntExtra(EXTRA_TAB, AppConfig.NewsTab.OFFICIAL)));
            setCurrentPage(position < 0 ? 0 : position);
        }
    }

    private static String tagOf(int newsTab) {
        return newsTab == AppConfig.NewsTab.SOCIAL ? "social"
                : newsTab == AppConfig.NewsTab.NOTIFICATIONS ? "notifications" : "news";
    }

    /**
     * The news tab shows the picked source itself; the tabs stay as they are.
     */
    @Override
    public void onPositionSelected(int position) {
    }
}
