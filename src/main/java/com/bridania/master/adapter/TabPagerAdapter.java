/*
 * Pages a list of tab descriptions as fragments in a support view pager. The constructor sorts the
 * tabs by their order field, and getItem lazily creates each page's fragment, or uses one supplied
 * on the tab, caching it by position. Titles and tag lookups read the same sorted list.
 */
package com.bridania.master.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class TabPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Ascending by order; equal orders compare as 0, and since Collections.sort is stable such
	 * tabs keep their list order.
	 */
	private static final Comparator<TabEntry> TAB_ORDER = new Comparator<TabEntry>() {
		@Override
        public final int compare(TabEntry tab0, TabEntry tab1) {
			int order = 0;
			if (tab1.order < tab0.order) {
				order = 1;
			} else if (tab1.order > tab0.order) {
				order = -1;
			}
			return order;
		}
	};

	public static final class TabEntry
    {
		public Class<?> fragmentClass;
		public CharSequence title;
        public String tag;
        public Bundle args;
		/**
		 * When set, this instance is used instead of creating one from fragmentClass and args.
		 */
		public Fragment fragment;
		public int order;

		public TabEntry(Class<?> c, CharSequence title, String tag) {
			this(c, title, tag, 0);
		}

		public TabEntry(Class<?> c, CharSequence title, String tag, int order) {
			this(c, title, tag, null, order);
		}

		public TabEntry(Class<?> c, CharSequence title, String tag, Bundle args) {
			this(c, title, tag, args, 0);
		}

		public TabEntry(Class<?> c, CharSequence title, String tag, Bundle args, int order) {
			this.fragmentClass = c;
			this.title = title;
            this.tag = tag;
            this.args = args;
			this.order = order;
		}
	}

	private FragmentActivity activity;
	public List<TabEntry> tabs;
	private SparseArray<Fragment> fragmentCache;

	public TabPagerAdapter(FragmentActivity activity, List<TabEntry> tabs) {
		super(activity.getSupportFragmentManager());
		this.fragmentCache = new SparseArray<>();
		this.activity = activity;
		this.tabs = tabs;
		if (this.tabs != null) {
			// Sorts the caller's list in place, so positions refer to the sorted order.
			Collections.sort(this.tabs, TAB_ORDER);
		}
	}

	@Override
    public final CharSequence getPageTitle(int position) {
		return tabs.get(position).title;
	}

	@Override
    public final Fragment getItem(int position) {
		// Cache hits skip creation, so each position maps to one fragment for this adapter's life.
		Fragment f = fragmentCache.get(position);

		if ( f == null ) {
			TabEntry tab = tabs.get(position);
			if (tab.fragment == null) {
				f = Fragment.instantiate(activity, tab.fragmentClass.getName(), tab.args);
			} else {
				f = tab.fragment;
			}
			fragmentCache.put(position, f);
		}

		return f;
	}

	@Override
    public final int getCount() {
		return tabs.size();
	}

	/**
	 * Goes through getItem, so asking for an uncreated page creates and caches it.
	 */
	public final Fragment getFragment(int position) {
		return getItem(position);
	}

	/**
	 * Returns the first tab whose tag equals the given one, or -1 for a null tag or no match.
	 */
	public final int getPositionForTag(String tag) {
	    int ret = -1;

	    if (tag != null) {

	        final int tabCount = tabs.size();
	        for (int i=0; i<tabCount; i++) {
	            final String curTag = tabs.get(i).tag;

	            if (curTag != null && curTag.equals(tag)) {
	                ret = i;
	                break;
	            }
	        }
	    }

	    return ret;
	}
}
