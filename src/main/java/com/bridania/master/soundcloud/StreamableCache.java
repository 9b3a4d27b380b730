/*
 * Remembers per URL whether it is streamable; the first stored value wins, and an unknown URL
 * reads as false. Keys are weakly held, so entries can vanish.
 */
package com.bridania.master.soundcloud;

import java.util.Map;
import java.util.WeakHashMap;

public final class StreamableCache {
	private static Map<String,Boolean> cache = new WeakHashMap<String,Boolean>();
	
	public static void store(String url, boolean streamable) {
		if(isCached(url))
			return;
		cache.put(url, streamable);
	}
	
	public static boolean isCached(String url) {
		return cache.containsKey( url );
	}
	
	public static boolean getCached(String url) {
		return cache.containsKey( url ) ? cache.get( url ) : false;
	}
}
