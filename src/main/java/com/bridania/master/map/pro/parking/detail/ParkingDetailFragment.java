/*
 * Shows one parking location's profile: a header with name and description, a single About tab
 * with the location text, and its reviews sorted newest first. onViewCreated starts an
 * asynchronous load keyed by "POI" plus the parking id, with this fragment as listener. loadData
 * and refreshData fetch the reviews from the database, and onDataLoaded then builds the tabs and
 * calls populateContent. The parking model must be set through newInstance before the view is
 * created, and reviews must already be loaded when populateContent iterates them.
 */
package com.bridania.master.map.pro.parking.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.FragmentUtils;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.config.ProfileTabConfig;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.MapLocation;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.TimedItem;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.share.ShareHelper;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParkingDetailFragment extends ProfileFragment implements LoadResult.LoadListener {
    private final static String TAG = ParkingDetailFragment.class.getSimpleName();

    private ParkingDetailFragment.ParkingDetailCallbacks callbacks;
    private MapLocation parking;
    /**
     * Set by populateContent according to the kind of about text, and passed to toggleBio when the
     * read container is clicked.
     */
    private boolean isAboutExpanded = true;
    private List<TimedItem> reviews;
    private boolean hasDescription;
    /**
     * Assigned only when the description is non-empty; onResume recolors it inside a try block
     * that catches the exception when it is still null.
     */
    private TextView summaryText;
    private String loadingMessage;
    private TextView detailsHeader;
    View emptyView;

    private ProgressDialog progressDialog;

    /**
     * Keeps the model in a field; it must be non-null, since onViewCreated and populateContent
     * read it directly.
     */
    public final static ParkingDetailFragment newInstance(final MapLocation parking) {
        final ParkingDetailFragment fragment = new ParkingDetailFragment();
        fragment.parking = parking;
        return fragment;
    }

    @Override
    public final String getAnalyticsLabel() {
        return "Parking";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is looked up as ParkingDetailCallbacks; ParkingDetailActivity
        // implements it.
        this.callbacks = getCallbacks(ParkingDetailFragment.ParkingDetailCallbacks.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = new View(getActivity());

        loadingMessage = getString(AppResources.StringRes.pull_to_refresh_pull_label);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(loadingMessage);
        progressDialog.setIndeterminate(true);
        // Indeterminate and not cancelable by the user; its message is the pull-to-refresh label
        // text.
        progressDialog.setCancelable(false);

        detailsHeader = (TextView) view.findViewById(AppResources.IdRes.prof_hdr_details);
        // For parking id 42 the key is "POI42"; results come back through the LoadListener methods
        // of this fragment.
        ModelCore.getInstance().loadAsync("POI" + parking.getId(), this);
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            detailsHeader.setTextColor(Color.WHITE);
            summaryText.setTextColor(Color.parseColor("#3f3f3f"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        if (id == AppResources.IdRes.artist_detail_about_read_container) {
            toggleBio(isAboutExpanded);
        } else if (id == AppResources.IdRes.artist_detail_about_map_container) {
            final ParkingDetailCallbacks firstCb = callbacks;
            final double lat = parking.latitude;
            final double lng = parking.longitude;

            // Opening the map is delegated to the host activity, which reuses its own ModelId
            // extra.
            firstCb.openParkingMap();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public final boolean isLikeable() {
        return false;
    }

    @Override
    public final boolean canShare() {
        return AppSettings.getGlobalInstance().isSharingEnabled();
    }

    @Override
    public void onClickMap() {
        // Recolors the details header before leaving for the map tab.
        detailsHeader.setTextColor(getResources().getColor(AppResources.ColorRes.profile_header_liked));
        startActivity(new Intent(getActivity(), MapTabActivity.class));
    }

    private void populateContent() {
        // A null description or the literal text "null" both give an empty subtitle.
        String subtitle = parking.description != null && !parking.description.equals("null") ? parking.description : "";
        setHeaderDetails(parking.getName(), subtitle, null);

        // onDataLoaded always sets hasDescription before calling this.
        if (hasDescription) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.profile_detail_about, null);
            FragmentUtils.setOnClickListeners(this, view, new int[] { AppResources.IdRes.artist_detail_about_read_container,
                    AppResources.IdRes.artist_detail_about_map_container,
                    AppResources.IdRes.artist_detail_about_facebook_container });

            AboutHolder aboutHolder = new AboutHolder(view);

            // HTML descriptions go to the web view, plain text to the text view
            String about = parking.about;
            // Text starting with '<' is treated as HTML and shown in the web view; for example
            // "<p>Open</p>" goes there, while "Open daily" goes to the text view below.
            if (!about.equalsIgnoreCase("") && about.charAt(0) == '<') {
                // Only this exact tag is rewritten, turning white HTML text black on the detail
                // background.
                about = about.replace("<font color=\"white\">", "<font color=\"black\">");
                aboutHolder.webView.loadDataWithBaseURL(null, about, "text/html", "UTF-8", null);
                isAboutExpanded = false;
            } else if (!about.equalsIgnoreCase("") && about.charAt(0) != '<') {
                aboutHolder.poiContainer.setVisibility(View.VISIBLE);
                aboutHolder.poiText.setText(parking.about);
                isAboutExpanded = false;
                aboutHolder.readMoreContainer.setVisibility(View.GONE);
            } else {
                // Empty text shows the empty-state container and hides the read-more row.
                isAboutExpanded = true;
                aboutHolder.readMoreContainer.setVisibility(View.GONE);
                aboutHolder.emptyContainer.setVisibility(View.VISIBLE);
            }

            // A non-empty description shows the map row with that text, and that row's text view
            // becomes summaryText for onResume to recolor.
            if (parking.description != null && !parking.description.equals("")) {
                aboutHolder.mapContainer.setVisibility(View.VISIBLE);
                aboutHolder.mapText.setText(parking.description);
                summaryText = aboutHolder.mapText;
            }

            // The remaining link rows of the shared about layout are hidden for parking.
            aboutHolder.soundcloudContainer.setVisibility(View.GONE);
            aboutHolder.twitterContainer.setVisibility(View.GONE);
            aboutHolder.websiteContainer.setVisibility(View.GONE);
            aboutHolder.facebookContainer.setVisibility(View.GONE);
            aboutHolder.videoContainer.setVisibility(View.GONE);
            aboutHolder.instagramContainer.setVisibility(View.GONE);

            addAboutView(view);
            setupBio(aboutHolder);
        }

        ViewGroup reviewContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.profile_detail_review, null);

        int count = 0;
        for (TimedItem review : reviews) {
            // Reviews with a null, empty or "null" subtitle are skipped; count advances only for
            // shown reviews, so the stripes alternate across what is visible.
            if (review.getSubtitle() != null && !review.getSubtitle().equalsIgnoreCase("") && !review.getSubtitle().equalsIgnoreCase("null")) {
                RelativeLayout reviewItem = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.vendor_detail_review_item, null);

                ReviewHolder holder = new ReviewHolder(reviewItem);
                reviewItem.setTag(holder);

                // A title that trims to "null" is hidden instead of displayed.
                if (!review.getTitle().trim().equalsIgnoreCase("null") && review.getTitle().trim() != null) {
                    holder.title.setText(review.getTitle().trim());
                } else {
                    holder.title.setVisibility(View.GONE);
                }

                holder.text.setText(review.getSubtitle().trim());
                holder.date.setText(AppUtils.formatReviewDate(review.getStartTime()));
                // The star rating comes from getHoursBefore on the review item.
                holder.stars.setRating(review.getHoursBefore());

                // Shown reviews 0, 2, 4 get the first shade and 1, 3, 5 the second.
                if (count % 2 == 0) {
                    reviewItem.setBackgroundColor(Color.parseColor("#C7CACC"));
                } else {
                    reviewItem.setBackgroundColor(Color.parseColor("#D2D5D6"));
                }


                reviewContainer.addView(reviewItem);
                count++;
            }
        }
        addReviewView(reviewContainer);
    }

    @Override
    public final LoadResult loadData() {
        // Only fetches the reviews; the null result leaves the model data to the asynchronous load
        // started in onViewCreated.
        loadReviews();
        return null;
    }

    @Override
    public final LoadResult refreshData(LoadResult modelCoreResult) {
        // Reloads the reviews and passes the given result through unchanged.
        loadReviews();
        return modelCoreResult;
    }

    @Override
    public final void onDataLoaded(LoadResult result) {

        // Does nothing once detached, because building the views needs the activity.
        if(getActivity()!=null) {
            final List<ProfileFragment.SortItem> sorts = new ArrayList<>();
            // About is the only tab offered; hasDescription is set here so populateContent always
            // builds the about section.
            sorts.add(new ProfileFragment.SortItem(aboutLabel, getSortLabelRes(ProfileTabConfig.TabType.ABOUT)));
            hasDescription = true;
            sortByOrder(sorts);

            ArrayList<String> titles = new ArrayList<>();
            for (ProfileFragment.SortItem sortItem : sorts) {
                titles.add(sortItem.label);
            }

            setupTabs(titles);

            // Opens the tab whose label matches the parking opening-tab string.
            switchTab(getString(AppResources.StringRes.parking_detail_opening_tab));

            populateContent();

            ModelQueries.getParkingTypeName(DatabaseProvider.getActiveAppDatabase(), parking.typeId);

            super.updateMinimumHeight();
        }
    }

    private void loadReviews(){
        // Reviews are fetched by the parking id through the vendor review query.
        reviews = ModelQueries.getVendorReviews(DatabaseProvider.getActiveAppDatabase(), parking.getId());
        // Newest reviews first
        Collections.sort(reviews, new Comparator<TimedItem>() {
            @Override
            public int compare(TimedItem timedItem1, TimedItem timedItem2) {
                // Later start times sort first; explicit comparisons return 1, -1 or 0 instead of
                // a difference of the times.
                return timedItem1.getStartTime() < timedItem2.getStartTime() ? 1 :
                        timedItem1.getStartTime() > timedItem2.getStartTime() ? -1 : 0;
            }
        });
    }

    @Override
    public void onClickShare() {
        new ShareHelper(getActivity()).shareItem(parking);
        // Shares the parking model, then records the share event labeled with the parking name.
        AnalyticsTracker.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_parking_sharing), getString(AppResources.StringRes.analytics_action_native_share), parking.getName());
    }
    /**
     * Implemented by the host activity and resolved in onAttach.
     */
    public interface ParkingDetailCallbacks {
        void onClickMap();
        void openParkingMap();
        void onClickWriteReview(long eventId);
    }

    /**
     * Caches the row views of one review item; the holder is also stored as the row's tag.
     */
    private static final class ReviewHolder {
        public final TextView title;
        public final TextView date;
        public final TextView text;
        public final RatingHolder stars;

        public ReviewHolder(View root) {
            title = (TextView) root.findViewById(AppResources.IdRes.reviewed_title);
            date = (TextView) root.findViewById(AppResources.IdRes.reviewed_date);
            text = (TextView) root.findViewById(AppResources.IdRes.reviewed_text);
            stars = (RatingHolder) root.findViewById(AppResources.IdRes.reviewed_stars);
        }
    }
}
