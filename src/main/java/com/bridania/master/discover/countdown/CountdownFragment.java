/*
 * Shows a ViewFlipper that cycles through optional panels: a countdown, a buy-tickets panel, a
 * hashtag panel and a custom-text panel, each added only when its settings or feature flag allow.
 * onViewCreated builds the panels and starts flipping when there is more than one. onResume shows
 * or hides the flipper, adds the countdown panel if it is still missing, and starts a
 * CountdownTimer that hides the flipper when it ends. onPause cancels and drops the timer, so the
 * next resume builds a new one from freshly computed remaining time. onViewCreated must run before
 * onResume because it assigns flipper.
 */
package com.bridania.master.discover.countdown;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.discover.DiscoverUtils;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.StyleUtils;
import com.bridania.master.web.WebActivity;

public class CountdownFragment extends Fragment {

	private static final String TAG = CountdownFragment.class.getSimpleName();

    /**
     * Exists only between onResume and onPause; null means no countdown is running.
     */
    protected CountdownTimer timer;
    protected static void reset() {
    }

	protected View countdownView;
	protected ViewFlipper flipper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(AppResources.LayoutRes.countdown_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		flipper = (ViewFlipper) view.findViewById(AppResources.IdRes.countdown_view_flipper);
		// The flip interval is taken from an integer resource, so it is set once per view
		// creation.
		flipper.setFlipInterval(getResources().getInteger(AppResources.IntegerRes.AP_NOW_AND_NEXT_SPEED));
        addCountdownLayout();

        View buyTicketLayout = getLayoutInflater(getArguments()).inflate(AppResources.LayoutRes.buy_tickets_layout, null, false);
        String ticketsUrl = AppSettings.getInstance().getTicketsUrl();
        // The tickets panel needs a non-empty tickets URL and a layout for which
        // StyleUtils.isStyled is false; the next line also drops it when the hide-tickets flag is
        // on.
        boolean shouldShowBuyTickets = ticketsUrl != null && !ticketsUrl.isEmpty() && !StyleUtils.isStyled(buyTicketLayout);

        shouldShowBuyTickets = shouldShowBuyTickets && !AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_HIDE_TICKETS_IN_COUNTDOWN);

        if (shouldShowBuyTickets) {
            buyTicketLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEventWithLabel(v.getContext(),
                            v.getContext().getString(AppResources.StringRes.analytics_category_buy_tickets),
                            v.getContext().getString(AppResources.StringRes.analytics_action_click),
                            v.getContext().getString(AppResources.StringRes.analytics_label_marquee)
                    );
                    // The URL is read again at click time, so the page opened is whatever the
                    // settings hold then.
                    getActivity().startActivity(
                    WebActivity.newIntent(
                            getActivity(),
                            AppSettings.getInstance().getTicketsUrl(),
                            getString(AppResources.StringRes.tickets_title)
                        )
                    );
                }
            });
            flipper.addView(buyTicketLayout);
        }
        String tagLineText = AppSettings.getSocialSettings().getHashtag();
        View twitterHashLayout = getLayoutInflater(getArguments()).inflate(AppResources.LayoutRes.twitter_hash_layout, null, false);
        if (AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_SHOW_TWITTER_HASH_IN_COUNTDOWN) && tagLineText.length() != 0) {
            // Adds a leading "#" only when none is present anywhere, e.g. "fest" becomes "#fest"
            // while "#fest" is kept as is.
            if (!tagLineText.contains("#")) {
                tagLineText = "#"+tagLineText;
            }
            TextView tagLine = (TextView) twitterHashLayout.findViewById(AppResources.IdRes.landing_twitter_hash);
            tagLine.setText(tagLineText);
            flipper.addView(twitterHashLayout);
        }

        tagLineText = AppSettings.getSocialSettings().getHashtag();
        View customTextLayout = getLayoutInflater(getArguments()).inflate(AppResources.LayoutRes.custom_text, null, false);
        if (AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_SHOULD_SHOW_CUSTOM_TEXT_IN_MARQUEE)) {
            flipper.addView(customTextLayout);
        }

        // If there's nothing to show in the view flipper:
        if (flipper.getChildCount() == 0 || !DiscoverUtils.isDiscoverActive()) {
            flipper.setVisibility(View.GONE);
        } else {
            flipper.setVisibility(View.VISIBLE);
        }

		// Flipping starts only with two or more panels; a single panel stays on screen without
		// cycling.
		if ( flipper != null && flipper.getChildCount() > 1) {
			flipper.startFlipping();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

        if (flipper.getChildCount() == 0 || !DiscoverUtils.isDiscoverActive()) {
            flipper.setVisibility(View.GONE);            
        } else {
			flipper.setVisibility(View.VISIBLE);
            // countdownView stays null whenever the countdown flag is off, so this check repeats
            // on every resume; a countdown added here goes after any panels already in the
            // flipper.
            if (countdownView == null) {
                addCountdownLayout();
            }
            if (timer == null) {
                // Remaining time in milliseconds, e.g. a start of 1,000,000 ms with a user time of
                // 900 s gives 1,000,000 - 900,000 = 100,000 ms.
                long startTimeMillis = DiscoverUtils.getStartTimeMillis() - TimeUtils.userTimeSeconds() * 1000L;
                timer = new CountdownTimer(startTimeMillis, flipper, new CountdownTimer.OnTimerEventListener() {
                    @Override
                    public void onEnd() {
                        flipper.setVisibility(View.GONE);
                    }
                });
            }
            // Runs on every resume because onPause always nulls the timer, so a new one is created
            // with freshly computed remaining time.
            timer.start();
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * countdownView is assigned only when discover is active and the countdown flag is on;
     * otherwise nothing is added and the field keeps its old value.
     */
    private void addCountdownLayout() {
        if (DiscoverUtils.isDiscoverActive() &&
                AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_SHOULD_SHOW_COUNTDOWN)) {
            countdownView = getLayoutInflater(getArguments()).inflate(AppResources.LayoutRes.count_down_layout, null, false);
            flipper.addView(countdownView);
        }
    }
}
