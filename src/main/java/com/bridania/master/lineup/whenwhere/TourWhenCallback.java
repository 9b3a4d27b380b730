/*
 * An RxJava consumer that reacts to new search text for TourWhenFragment. It shows or hides the
 * fragment's sponsor banner header, then runs the fragment's SearchTask over the list given at
 * construction, whose listener hands the results to setEvents.
 */
package com.bridania.master.lineup.whenwhere;

import com.bridania.master.lineup.event.EventCollection;

import java.util.List;

import io.reactivex.functions.Consumer;

final class TourWhenCallback implements Consumer {
    private final TourWhenFragment fragment;

    private final List list;

    @Override
    public final void accept(Object result) {
        final TourWhenFragment fragment = this.fragment;
        // The emitted value must be a String, or this cast fails. Non-empty text removes the
        // banner while headers exist; empty text restores it when no header is present.
        String newText = (String) result;
        if (fragment.sponsorBannerView != null && fragment.getListView().getHeaderViewsCount() > 0 && !newText.isEmpty()) {
            fragment.getListView().removeHeaderView(fragment.sponsorBannerView);
        }

        if (fragment.sponsorBannerView != null && fragment.getListView().getHeaderViewsCount() == 0 && newText.isEmpty()) {
            fragment.addSponsorBanner();
        }

        final TourWhenFragment.SearchTask searchTask = new TourWhenFragment.SearchTask(new TourWhenFragment.SearchTask.SearchListener() {
            @Override
            public void onSearchResults(EventCollection eventCollection) {
                fragment.setEvents(eventCollection);
            }
        }, newText, list);

        searchTask.execute();
    }

    TourWhenCallback(TourWhenFragment fragment, List list) {
        super();
        this.fragment = fragment;
        this.list = list;
    }
}
