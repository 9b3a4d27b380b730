/*
 * Hosts the tour performer detail fragment in a full-screen activity with its drawers hidden.
 * onCreate reads the artist id and the event filter from the intent and puts a new fragment into
 * the content container. The two static builders write the same extra keys that onCreate reads.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class TourPerformerDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.LayoutIds.tour_detail_activity);

		// The artist id defaults to -1 when absent; the filter ids and type come back null when
		// the filtered builder wasn't used.
		long artistId 	= getIntent().getExtras().getLong("OPEN_ARTIST_BY_ID", -1);
		long[] eventIDs = getIntent().getExtras().getLongArray("event_type_filter_ids");
		String type = getIntent().getExtras().getString("event_filter_type");

		setDrawersVisible(false);
		TourPerformerDetailFragment frag = TourPerformerDetailFragment.newInstance(artistId, eventIDs, type);
		
		FragmentTransaction fragTrans  = getSupportFragmentManager().beginTransaction();
		
		// Replace puts a new fragment in on every onCreate, including when the activity is
		// recreated.
		fragTrans.replace(AppResources.IdRes.content, frag);
		fragTrans.commit();
	}
	
	
	public static Intent intentForArtist(Context context, long artistId) {
		Intent intent = new Intent(context, TourPerformerDetailActivity.class);
		intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
		return intent;
	}
	
	public static Intent intentForArtistFiltered(Context context, long artistId, long[] filterIds, String filterType) {
		Intent intent = new Intent(context, TourPerformerDetailActivity.class);
		intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
		intent.putExtra("event_type_filter_ids", filterIds);
		intent.putExtra("event_filter_type", filterType);		
		return intent;
	}

}
