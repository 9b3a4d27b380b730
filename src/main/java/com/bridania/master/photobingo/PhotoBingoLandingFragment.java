/*
 * Landing screen where the user picks either the official or the generated bingo card. Creating it
 * starts the card download, so the download runs while this screen is shown. On attach the host
 * activity is looked up as the choice listener. Each card button click logs an analytics event and
 * is then forwarded to that listener. The prizes and rules buttons carry short links as their view
 * tags.
 */
package com.bridania.master.photobingo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.AppResources.StringRes;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.view.FestButton;

public class PhotoBingoLandingFragment extends BaseFragment implements
		OnClickListener {

	/**
	 * onClick calls this without a null check, so the host activity has to provide a
	 * CardChoiceListener.
	 */
	private CardChoiceListener listener;

	public interface CardChoiceListener {
		public void onClickUseOfficial(View v);

		public void onClickUseGenerated(View v);
	}

	public static PhotoBingoLandingFragment newInstance() {
		return new PhotoBingoLandingFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = getCallback(CardChoiceListener.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				AppResources.LayoutIds.photo_bingo_landing_fragment, container,
				false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		((FestButton)view.findViewById(AppResources.IdRes.btn_photobingo_prizes)).setTag(getString(StringRes.AP_PRIZES_SHORTLINK));

		((FestButton)view.findViewById(AppResources.IdRes.btn_photobingo_official_rules)).setTag(getString(StringRes.AP_RULES_SHORTLINK));
		
		// Only the two card-choice buttons are registered for clicks here, while the prizes and
		// rules buttons only get tags in this method.
		setClickListeners(new int[]{ AppResources.IdRes.btn_photobingo_use_generated_card });
		setClickListeners(new int[]{ AppResources.IdRes.btn_photobingo_use_offical_card });
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// start loading the cards
		PhotoBingoCards.loadCards(getActivity());
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click before the card button ids are checked below.
		super.onClick(v);

		int id = v.getId();
		if (id == AppResources.IdRes.btn_photobingo_use_offical_card) {
			// The two buttons log the same category and action and differ only in the label,
			// official or random.
			AnalyticsTracker.trackEventWithLabel(this.getActivity(), getString(StringRes.analytics_category_bingo),
					getString(StringRes.analytics_action_view), getString(StringRes.analytics_label_officail));
			listener.onClickUseOfficial(v);
		} else if (id == AppResources.IdRes.btn_photobingo_use_generated_card) {
			AnalyticsTracker.trackEventWithLabel(this.getActivity(), getString(StringRes.analytics_category_bingo),
					getString(StringRes.analytics_action_view), getString(StringRes.analytics_label_random));
			listener.onClickUseGenerated(v);
		}
	}

}
