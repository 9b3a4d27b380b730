/*
 * Shows an event's name, date and its list of reviews, and passes taps on the "write review" area
 * to the hosting activity. onViewCreated starts a ReviewsDownloadTask for the event id; when that
 * finishes, it asks ModelCore to load asynchronously under the key "EVENT" plus the id, with this
 * fragment as the LoadListener. loadData reads and sorts the reviews from the database and caches
 * them in reviewData. onDataLoaded then drops reviews that have no usable subtitle and binds the
 * rest to the list. onResume binds the cached data again whenever it exists.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.TimedItem;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.profile.ReviewAdapter;
import com.bridania.master.profile.ReviewData;
import com.bridania.master.util.AppUtils;

import java.util.Collections;
import java.util.Comparator;

public class EventReviewFragment extends BaseFragment implements LoadResult.LoadListener {
    private Event event;
    private ListView listView;
    private ReviewClickListener listener;
    private ReviewData reviewData;
    private ReviewAdapter adapter;

    public interface ReviewClickListener {
        void onClickWriteReview(Event event, long eventId);
    }

    public EventReviewFragment() {

    }

    /**
     * The event is kept only in the field; the arguments bundle stays empty, so nothing in it
     * describes the event. A null event throws NullPointerException.
     */
    public static EventReviewFragment newInstance(Event event) {
        EventReviewFragment fragment = new EventReviewFragment();
        if (event == null) {
            throw new NullPointerException("You must provide a non null event to initialize the EventReviewFragment");
        }
        else {
            Bundle b = new Bundle();
            fragment.event = event;
            fragment.setArguments(b);
        }
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The listener comes from BaseFragment's getListener and is what onClick calls;
        // EventReviewActivity implements this interface.
        listener = getListener(ReviewClickListener.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.profile_event_review_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(AppResources.IdRes.event_review_list_view);
        ((TextView) view.findViewById(AppResources.IdRes.event_review_name)).setText(this.event.getName());
        ((TextView) view.findViewById(AppResources.IdRes.event_review_date)).setText(AppUtils.formatNewsDate(event.getDate()));
        // Registers the write-review container; taps on it arrive in onClick below.
        setOnClickListeners(new int[]{
                AppResources.IdRes.event_review_write_review_container
        });

        //Run the reviews task; once it completes, load the data
        AppUtils.executeAsyncTask(new ReviewsDownloadTask(new ReviewsDownloadTask.ReviewsCallback() {
            @Override
            public void onComplete() {
                //Load the reviews through the model core
                ModelCore.getInstance().loadAsync("EVENT" + event.getId(), EventReviewFragment.this);
            }
        }), new Long[]{event.getId()});
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.reviewData != null) { onDataLoaded(this.reviewData); }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.event_review_write_review_container) {
            // Passes both the event and its id to the listener.
            this.listener.onClickWriteReview(this.event, this.event.getId());
        }
        else {
            super.onClick(v);
        }
    }


    //Load the review data model
    @Override
    public final LoadResult loadData() {
        //Let's grab the reviews
        ReviewData reviewData = new ReviewData();

        //Load all the reviews
        reviewData.reviews = ModelQueries.getEventReviews(DatabaseProvider.getActiveAppDatabase(), this.event.getId());

        Collections.sort(reviewData.reviews, new Comparator() {
            @Override
            public int compare(Object timedItem, Object timedItem2 ) {
                // Subtracting later from earlier gives descending order, newest start time first;
                // for example, start times 100 and 250 put the item at 250 ahead.
                return (int) (((TimedItem) timedItem2).getStartTime() - ((TimedItem) timedItem).getStartTime());
            }
        });

        // Cached here so onResume can bind the same data again without a new load.
        this.reviewData = reviewData;

        return reviewData;
    }

    @Override
    public final LoadResult refreshData(final LoadResult loadResult) {
        // Both branches give back the argument unchanged, so a refresh passes the loaded result
        // through as it is.
        return loadResult == null ? null : loadResult;
    }

    @Override
    public final void onDataLoaded(final LoadResult loadResult) {
        // Skips binding when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            ReviewData reviewData = (ReviewData) loadResult;
            if (reviewData != null && !reviewData.reviews.isEmpty()) {
                //Loop through our reviews and remove the ones that don't have a subtitle
                for (int i = 0; i < reviewData.reviews.size(); i++) {
                    // A subtitle that is empty, null or the literal text "null" counts as missing.
                    if (TextUtils.isEmpty(reviewData.reviews.get(i).getSubtitle()) || reviewData.reviews.get(i).getSubtitle().equalsIgnoreCase("null")) {
                        reviewData.reviews.remove(i);
                        // Stepping back one keeps the index on the element that moved into the
                        // removed slot; without it, the review after each removed one would be
                        // skipped.
                        i--;
                    }
                }

                // The adapter is only replaced when at least one review existed before filtering,
                // so an empty result leaves the list as it was.
                adapter = new ReviewAdapter(reviewData);
                listView.setAdapter(adapter);
            }
        }
    }
}
