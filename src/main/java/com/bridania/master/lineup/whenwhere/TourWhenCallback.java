package com.bridania.master.lineup.whenwhere;

import c.b.d.f;

import com.bridania.master.lineup.event.EventCollection;

import java.util.List;

/**
 * Searches the event list captured at construction for the given text and binds the result. The
 * argument is cast to String. The banner header is toggled as in WhenFragment, but emptyLayout is
 * not updated.
 */
final class TourWhenCallback implements f {
    private final TourWhenFragment fragment;

    private final List list;

    @Override
    public final void a(Object result) {
        final TourWhenFragment fragment = this.fragment;
        List list = this.list;
        String newText = (String) result;
        if (fragment.sponsorBannerView != null && fragment.getListView().getHeaderViewsCount() > 0 && !newText.isEmpty()) {
            fragment.getListView().removeHeaderView(fragment.sponsorBannerView);
        }

        if (fragment.sponsorBannerView != null && fragment.getListView().getHeaderViewsCount() == 0 && newText.isEmpty()) {
            fragment.addSponsorBanner();
        }

        final TourWhenFragment.SearchTask searchTask = new TourWhenFragment.SearchTask(new TourWhenFragment.SearchTask.SearchCallback() {
            @Override
            public void onResult(EventCollection eventCollection) {
                fragment.bindData(eventCollection);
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
