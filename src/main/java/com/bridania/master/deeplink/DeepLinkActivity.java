/*
 * Opens the content named by a deep-link URI. It builds a view intent for the target screen, makes
 * the link's app active, and launches at once when the content is already cached after an update.
 * Otherwise it waits for both a two-second loading screen and a fetch, and the ready and
 * pendingLoad flags, shared with DeepLinkCallback, let whichever finishes second do the launch.
 */
package com.bridania.master.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;

import com.bridania.master.AppResources;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.social.news.NewsDetailActivity;

public class DeepLinkActivity extends Activity {

	/**
	 * Set by the timer when it fires before the fetch completes.
	 */
	boolean ready = false;
	/**
	 * Set by DeepLinkCallback when the fetch completes before the timer fires.
	 */
	boolean pendingLoad = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();
		if ( uri != null ) {

            final boolean isUpdated = getIntent().getBooleanExtra("is_updated", false);
			DeepLinkData data;
			// A link without a numeric id and appId has nothing to open.
			try {
				data = new DeepLinkData(uri);
			} catch (NumberFormatException e) {
				finish();
				return;
			}
			
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			
			switch(data.host) {
				case "news":
                    intent.setClass(this, NewsDetailActivity.class);
                    intent.putExtra("OpenNewsItemById", data.id);
					break;
			}

            // Set before either branch, so both the immediate launch and the fetch run with the
            // link's app active.
            AppSettings.getInstance().setActiveAppId(data.appId);
			
			// we should already have this cached if we updated, no need to wait
			if(isUpdated && (ModelQueries.isModelCached(data.host, data.id))) { 
                
				setTheme(android.R.style.Theme_Translucent_NoTitleBar);
				launchIntent(intent);
			} else {
                setContentView(AppResources.LayoutIds.deeplink_activity_layout);

				// keep the loading screen up for at least two seconds
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if ( pendingLoad ) {
							launchIntent(intent);
						} else {
							ready = true;
						}
					}
				}, 2000);
				
				// fetch then launch
				FestApiClient.getInstance().fetchModel(data.host, data.id, data.appId, new DeepLinkCallback(this, intent));
			}
			
		}
	}

	final void launchIntent(Intent intent) {
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Places the target's declared parent activities beneath it, so Back from the target
		// returns to its parent screen.
		stackBuilder.addNextIntentWithParentStack(intent);
		stackBuilder.startActivities();
	}
}
