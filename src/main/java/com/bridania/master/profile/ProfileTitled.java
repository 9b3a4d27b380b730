package com.bridania.master.profile;

/**
 * This interface indicates that a profile type has an associated
 * "title".
 */
public interface ProfileTitled {

	/**
	 * Each implementing profile type supplies its own title string.
	 */
	public String getTitle();
	
}
