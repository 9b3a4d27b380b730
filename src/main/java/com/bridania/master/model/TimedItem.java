/*
 * Common view of items that have an id, start time, lead hours and titles.
 */
package com.bridania.master.model;

public interface TimedItem {
	long getId();
	long getStartTime();
	int getHoursBefore();
	String getTitle();
	String getSubtitle();
}
