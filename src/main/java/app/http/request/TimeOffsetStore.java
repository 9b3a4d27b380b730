/*
 * Exposes a long preference stored under "time_offset" in the given PreferenceStore.
 */
package app.http.request;

import app.prefs.PreferenceHolder;
import app.prefs.PreferenceStore;
import app.prefs.item.LongPref;

public final class TimeOffsetStore extends PreferenceHolder {
	
	public LongPref timeOffset = longPref("time_offset");
	
	public TimeOffsetStore(PreferenceStore store) {
		super(store);
	}
}
