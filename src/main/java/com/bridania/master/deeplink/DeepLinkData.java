/*
 * Parses a deep-link URI into its host, numeric id and appId, and a missing or non-numeric query
 * value throws NumberFormatException.
 */
package com.bridania.master.deeplink;

import android.net.Uri;

public final class DeepLinkData {

	public Uri uri;
	public String host;
	public long id;
	public int appId;
	
	public DeepLinkData(Uri uri) {
		this.uri = uri;
		host = uri.getHost();
		
		String id = uri.getQueryParameter("id");
		String appId = uri.getQueryParameter("appId");
		
		this.id = Long.parseLong(id);
		this.appId = Integer.parseInt(appId);
	}

}
