/*
 * Fetch callback for DeepLinkActivity: it launches the prepared intent if the timer has already
 * set ready, and otherwise sets pendingLoad so the timer launches it.
 */
package com.bridania.master.deeplink;

import android.content.Intent;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.Persistable;

final class DeepLinkCallback implements FestApiClient.ModelCallback {

	private final DeepLinkActivity activity;
	private final Intent intent;
	
	@Override
	public final void onModel(Persistable obj) {
		if ( activity.ready ) {
			activity.launchIntent(intent); 
		} else {
			activity.pendingLoad = true;
		}
	}
	
	DeepLinkCallback(DeepLinkActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
	
}
