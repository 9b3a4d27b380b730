package com.bridania.master.lineup.schedule;

/**
 * Implemented by the screens that host the lineup next to other tabs, so a tab (e.g. an empty My
 * Schedule) can send the user to the lineup.
 */
public interface LineupNavigationListener {

    void onClickLineup();
}
