/*
 * Hosts a ViewPager with an optional TabLayout under a toolbar, restores the selected page across
 * recreation, and sends a screen view for a page when it is selected, if its fragment opts in.
 * Subclasses supply the adapter through setPagerAdapter and may override onPageChanged, which runs
 * after tracking.
 */
package com.bridania.master.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.util.BundleHelper;

public abstract class PagerActivity extends BaseActivity {

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    /**
     * Read in setPagerAdapter, so a subclass must set it before that call; when false, the tabs
     * are hidden and the first page is not tracked there.
     */
    protected boolean tabsEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.swipe_activity);

        setSupportActionBar((Toolbar) findViewById(AppResources.IdRes.toolbar));

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        viewPager = (ViewPager) findViewById(AppResources.IdRes.pager);
        tabLayout = (TabLayout) findViewById(AppResources.IdRes.tabs);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public final void onPageSelected(int position) {
                trackPageView(position);
                onPageChanged(position);
            }

            @Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override public final void onPageScrollStateChanged(int state) {}
        });

        // -1 is the default and marks that no page was saved by onSaveInstanceState.
        int swipePosition = BundleHelper.getOrDefault("selected_item", -1, savedInstanceState);
        if (swipePosition != -1) {
            viewPager.setCurrentItem(swipePosition);
        }
    }

    public void onPageChanged(int position) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selected_item", viewPager.getCurrentItem());
    }

    public final void setPagerAdapter(PagerAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);

        // The listener fires only on changes of page, so the first page is tracked here directly;
        // an empty adapter skips tracking and hides the tabs.
        if (tabsEnabled && viewPager.getAdapter().getCount() > 0) {
            tabLayout.setupWithViewPager(viewPager);
            trackPageView(0);
            // A single page keeps its tabs hidden
            if (viewPager.getAdapter().getCount() != 1) {
                return;
            }
        }
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Called for the first page and on every selection; AnalyticsTracker.trackScreen needs a
     * string resource named after the fragment class.
     */
    public void trackPageView(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
         // Only FragmentPagerAdapters are tracked. Any other adapter type sends
         // nothing.
         if (adapter != null && adapter instanceof FragmentPagerAdapter) {
             Fragment currentFragment = ((FragmentPagerAdapter) adapter).getItem(position);
             if (currentFragment != null) {
                 boolean shouldTrack = false;
                 // Only these three base fragment types can opt in through shouldTrackScreen; a
                 // fragment of any other class is never tracked.
                 if (currentFragment instanceof BaseFragment) {
                     shouldTrack = ((BaseFragment) currentFragment).shouldTrackScreen();
                 }
                 else if (currentFragment instanceof BaseListFragment) {
                     shouldTrack = ((BaseListFragment) currentFragment).shouldTrackScreen();
                 }
                 else if (currentFragment instanceof BaseDialogFragment) {
                     shouldTrack = ((BaseDialogFragment) currentFragment).shouldTrackScreen();
                 }

                 if (shouldTrack) {
                     AnalyticsTracker.trackScreen(this, currentFragment.getClass());
                 }
             }
         }
    }

    public final void setupPageLimit() {
        // Keeps up to four pages on each side of the current one alive, instead of the default of
        // one.
        viewPager.setOffscreenPageLimit(4);

    }

    public final void setCurrentPage(int page) {
        viewPager.setCurrentItem(page);

    }
}
