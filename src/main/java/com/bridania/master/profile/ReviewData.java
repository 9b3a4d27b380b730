/*
 * Load result holding reviews as TimedItem entries, and ReviewAdapter reads the public list
 * directly.
 */
package com.bridania.master.profile;

import com.bridania.master.model.TimedItem;
import com.bridania.master.modelcore.loader.LoadResult;

import java.util.List;

public final class ReviewData implements LoadResult {

	public List<TimedItem> reviews;

}
