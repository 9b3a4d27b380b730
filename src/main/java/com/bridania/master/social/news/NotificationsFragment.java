package com.bridania.master.social.news;

import com.bridania.master.model.ModelQueries;

import java.util.List;

/**
 * The notifications inbox: the News rows of the app's feeds and the global feed, which received
 * pushes are stored as, newest first.
 */
public class NotificationsFragment extends NewsListFragment {

    @Override
    protected List<Long> getNewsIds() {
        return ModelQueries.getNotificationIds();
    }
}
