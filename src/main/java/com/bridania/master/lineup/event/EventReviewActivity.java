/*
 * Hosts an EventReviewFragment for one event and handles its "write review" clicks. onCreate
 * requires an "event_id" extra, loads that event through ModelCore and ends the activity if
 * loading throws. The loaded event is kept in a field, so the review dialog can be opened later
 * from onClickWriteReview.
 */
package com.bridania.master.lineup.event;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.util.TimeUtils;

public class EventReviewActivity extends BaseActivity implements EventReviewFragment.ReviewClickListener {
    private Event event2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersVisible(false);

        Bundle args = getIntent().getExtras();
        // BundleHelper.getRequired looks the key up in the given bundles; the result is cast and
        // unboxed to long.
        long eventId = (Long) BundleHelper.getRequired("event_id", new Bundle[]{args});

        try {
            this.event2 = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, eventId, true);
        }

        catch (Exception e) {
            e.printStackTrace();
            // finish plus return stops setup, so no fragment is added for an event that could not
            // be loaded.
            finish();
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(AppResources.IdRes.content_frame, EventReviewFragment.newInstance(this.event2));
        // commitNow adds the fragment at once rather than queuing the transaction.
        transaction.commitNow();
    }

    @Override
    public void onClickWriteReview(final Event event, final long eventId) {
        // Before the event's start time, the user only gets a dialog asking them to come back
        // later, and no review dialog is opened.
        if (TimeUtils.userTimeSeconds() < event.getStartTimeSeconds()) {
            AlertDialog.Builder lateReviewDialog = new AlertDialog.Builder(this);
            lateReviewDialog.setMessage(AppResources.StringRes.artist_detail_come_back_review);
            lateReviewDialog.setPositiveButton(getString(AppResources.StringRes.camera_ok), null);
            lateReviewDialog.show();
        }

        else {
            if (this.event2 != null) {
                ReviewDialogFragment.newInstance(this.event2)
                                    .show(getSupportFragmentManager(), "review_dialog");
            }
        }
    }
}
