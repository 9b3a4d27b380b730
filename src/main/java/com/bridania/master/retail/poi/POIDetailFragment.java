/*
 * Shows the detail screen for one point of interest, built on ProfileFragment's tabbed profile
 * layout. A newInstance factory sets the POI, its pin type config and the two my-menu flags before
 * the fragment is shown. onAttach then resolves the host's OnPoiActionListener, which receives
 * map, link and social taps. onViewCreated starts an async review fetch, loads the pin's menu item
 * ids, builds the tabs, and fills the header, About and Menu sections. When the fetch callback
 * fires, showReviews fills the review list and sets the add-to-menu button from the saved my-menu
 * state, which onClick later toggles in the POISaves table.
 */
package com.bridania.master.retail.poi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.FragmentUtils;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.TimedItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.userdata.MapPinMenuState;
import com.bridania.master.mymenu.PoiMyMenuState;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.ReviewAdapter;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.retail.ReviewFetcher;
import com.bridania.master.retail.ReviewList;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.ProfileTabs;
import com.bridania.master.share.ShareHelper;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Instances must come from one of the newInstance factories, because poi and config are set
 * nowhere else and onViewCreated dereferences both at once.
 */
public class POIDetailFragment extends ProfileFragment {

    private static final String TAG = POIDetailFragment.class.getSimpleName();

    /**
     * Set only by the factories and read by almost every method, including the listener callbacks
     * and the share action.
     */
    POI poi;
    private MapPinType config;

    /**
     * Starts true and is cleared by addAboutSection when it shows a description or any Twitter,
     * Facebook or Instagram link; onClick passes the value to toggleBio on a read-more tap.
     */
    private boolean descriptionMissing = true;
    private OnPoiActionListener listener;
    /**
     * Filled only in the review fetch callback, and only when config.reviewsEnabled, already
     * sorted newest first; showReviews iterates it in that order.
     */
    List<TimedItem> reviews;

    private ProgressDialog progressDialog;
    private String loadingMessage;
    private TextView titleView;
    private TextView descriptionView;
    private boolean hasSections;
    /**
     * True when the pin has at least one menu item id; it adds the Menu tab, picks the opening tab
     * and triggers addMenuItems.
     */
    private boolean hasMenu;

    /**
     * Ids of the map pin items attached to this POI, loaded in onViewCreated and turned into menu
     * rows by addMenuItems.
     */
    private List<Long> menuPinIds;

    /**
     * myMenuEnabled is passed to ReviewAdapter for the menu rows; myMenuVendorsEnabled is only
     * stored here.
     */
    private boolean myMenuEnabled;
    private boolean myMenuVendorsEnabled;

    /**
     * Assigned only in showReviews, from the activity's view hierarchy; the add-to-menu branch of
     * onClick writes to these views.
     */
    private LinearLayout addToMenuContainer;
    private FestImageView addToMenuIcon;
    private FestTextView addToMenuText;

    /**
     * Reads both my-menu flags from the app settings, so the screen follows the app-wide
     * configuration.
     */
    public static POIDetailFragment newInstance(POI poi, MapPinType config) {
        POIDetailFragment fragment = new POIDetailFragment();

        fragment.poi = poi;
        fragment.config = config;
        fragment.myMenuVendorsEnabled = AppSettings.getAppInstance().getBoolean(R.bool.AP_MY_MENU_VENDORS_ENABLED);
        fragment.myMenuEnabled = AppSettings.getAppInstance().getBoolean(R.bool.AP_MY_MENU_ENABLED);

        return fragment;
    }

    /**
     * Lets the caller pass the my-menu flags directly instead of reading them from the app
     * settings.
     */
    public static POIDetailFragment newInstance(POI poi, MapPinType config, boolean myMenuEnabled, boolean myMenuVendorsEnabled) {
        POIDetailFragment fragment = new POIDetailFragment();

        fragment.poi = poi;
        fragment.config = config;
        fragment.myMenuEnabled = myMenuEnabled;
        fragment.myMenuVendorsEnabled =  myMenuVendorsEnabled;

        return fragment;
    }

    @Override
    public final String getAnalyticsLabel() {
        return "POI";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host listener is resolved on attach; onClickMap, onLinkClick and onSocialClick all
        // go through it.
        listener = getHostListener(OnPoiActionListener.class);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsTracker.trackScreenWithDetail(getActivity(), getString(R.string.analytics_screen_poi_detail), poi.getTitle());

        loadingMessage = getString(R.string.pull_to_refresh_pull_label);

        // The dialog is indeterminate and cannot be cancelled by the user; its message is the
        // pull-to-refresh label read just above.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(loadingMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // Kept so onResume can recolor the header title.
        titleView = (TextView) view.findViewById(R.id.prof_hdr_details);

        //Get Vendor Reviews
        AppUtils.executeAsyncTask(new ReviewFetcher(new ReviewFetcher.ReviewFetchCallback() {
            @Override
            public final void onReviewsFetched() {
                Log.e("VendorReview", "Retrieved vendor reviews");

                if (config.reviewsEnabled) {
                    reviews = ModelQueries.getVendorReviews(DatabaseProvider.getActiveAppDatabase(), poi.getId());
                    Collections.sort(reviews, new Comparator<TimedItem>() {
                        @Override
                        public int compare(TimedItem lhsItem, TimedItem rhsItem) {
                            // Sorts by start time in descending order: with start times 100 and
                            // 200, compare(100, 200) returns 1, so the 200 review sorts first.
                            return (lhsItem.getStartTime() < rhsItem.getStartTime()) ? 1 : (lhsItem.getStartTime() > rhsItem.getStartTime()) ? -1 : 0;
                        }
                    });

                    // The callback can arrive after the fragment has lost its activity, and
                    // showReviews inflates views and looks them up through getActivity, so it runs
                    // only while attached.
                    if (getActivity() != null){
                        showReviews();
                    }
                }
            }
        }), new Long[]{poi.getId()});


        // Without an activity the whole screen setup is skipped, leaving tabs, header and sections
        // empty.
        if (getActivity() != null) {
            // Rebuilds the options menu so onCreateOptionsMenu can decide whether to show the map
            // item for this POI.
            getActivity().supportInvalidateOptionsMenu();

            menuPinIds = ModelQueries.getMapPinItemIdsForPin(DatabaseProvider.getActiveAppDatabase(), poi.getId());

            if (menuPinIds.size() > 0) {
                hasMenu = true;
            }

            // Tabs are built before one is chosen; the opening tab label differs depending on
            // whether the pin has menu items.
            setupSections();

            if (hasMenu) {
                switchTab(getString(R.string.poi_detail_opening_tab_with_menu));
            } else {
                switchTab(getString(R.string.poi_detail_opening_tab));
            }

            //User Rating -- If Vendor Review is true, display rating details
            if(AppSettings.getGlobalInstance().getBoolean(R.bool.GP_RETAIL_HEADER_REVIEWS_ENABLED) && config.reviewsEnabled){
                setHeaderRating(poi.getTitle(), (int)Math.round(poi.averageRating), poi.reviewCount);
            }else{
                setHeaderDetails(poi.getTitle(), poi.getCommonLocation(), null);
            }

            ImageLoader.loadImageWithPlaceholder(getActivity(), poi.getBigImageUrl(),
                    headerImage, R.drawable.profile_default_header_bg);

            if (hasSections) {

                // Views are added only while the About container is still empty, which keeps a
                // second pass from adding them twice.
                if (aboutContainer.getChildCount() == 0) {

                    //Add Write review to the ABOUT section
                    if(config.reviewsEnabled){
                        ViewGroup writeReviewView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                                R.layout.profile_detail_review, null);

                        // Routes both the write-review container and the add-to-menu button in
                        // this layout to this fragment's onClick.
                        setClickListeners(POIDetailFragment.this,
                                writeReviewView, new int[]{R.id.artist_detail_review_website_container,
                                R.id.poi_detail_add_to_menu});

                        addReviewView(writeReviewView);
                    }


                    if (hasSections) {
                        addAboutSection();
                    }
                }

            }

            if (hasMenu) {
                addMenuItems();
            }

            // Called last, after every section has its children, so the height can reflect the
            // finished content.
            updateMinimumHeight();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any exception thrown while recoloring is printed and swallowed, so the rest of resume
        // still runs.
        try {
            titleView.setTextColor(Color.WHITE);
            descriptionView.setTextColor(Color.parseColor("#3f3f3f"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (poi != null) {
            // Only the first map configuration of type ProFest or ProPath decides: the map item is
            // inflated when both coordinates are nonzero, and the method then returns. A POI at
            // lat 0.0 and lng 10.0 gets no item. If no configuration has either type, no item is
            // added. The loop variable hides the config field.
            for (MapConfiguration config : MapConfiguration.dao.getAll()) {
                if ((MapConfiguration.MapType.fromTypeCode(config.typeKey) == MapConfiguration.MapType.ProFest) ||
                    (MapConfiguration.MapType.fromTypeCode(config.typeKey) == MapConfiguration.MapType.ProPath)) {

                    if ((poi.lat != 0.0) && (poi.lng != 0.0)) {
                        inflater.inflate(R.menu.poi_detail_menu, menu);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The map item passes the POI id and coordinates to the host and reports the selection as
        // handled; other items go to ProfileFragment.
        if (item.getItemId() == R.id.menu_map) {
            listener.onClickMap(poi.getId(), poi.lat, poi.lng);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public final boolean isLikeable() {
        return false;
    }

    @Override
    public final boolean canShare() {
        // Sharing follows the app-wide setting.
        return AppSettings.getAppInstance().isSharingEnabled();
    }

    @Override
    public void onClick(View v) {
        // Taps are routed by view id. Link containers carry their URL or handle as a String tag,
        // which addAboutSection sets.
        int id = v.getId();

        if (id == R.id.artist_detail_about_address_container) {
            listener.onClickMap(poi.getId(), poi.lat, poi.lng);

        } else if (id == R.id.artist_detail_about_read_container) {
            toggleBio(descriptionMissing);
        }

        else if (id == R.id.artist_detail_about_twitter_container) {
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social),
                    poi.getTitle(),
                    "Twitter");

            // The Twitter tag holds the handle without its leading @.
            listener.onSocialClick((String) v.getTag());
        } else if ((id == R.id.artist_detail_about_website_container) ||
                (id == R.id.artist_detail_about_facebook_container) ||
                (id == R.id.artist_detail_about_instagram_container)) {

            // Website, Facebook and Instagram share one link callback; only the analytics label
            // depends on which container was tapped.
            if (id == R.id.artist_detail_about_website_container) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social),
                        poi.getTitle(),
                        "Website");
            }

            if (id == R.id.artist_detail_about_facebook_container) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social),
                        poi.getTitle(),
                        "Facebook");
            }

            if (id == R.id.artist_detail_about_instagram_container) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social),
                        poi.getTitle(),
                        "Instagram");
            }

            listener.onLinkClick((String) v.getTag());
        }
        else if( id == R.id.artist_detail_review_website_container) {
            onClickWriteReview();
        }
        else if( id == R.id.poi_detail_add_to_menu) {


            // The my-menu state is built fresh from the POI id on every tap.
            PoiMyMenuState myMenuState = new PoiMyMenuState(poi.getId());

            // A POI the user has already reviewed opens that review instead of toggling its menu
            // membership.
            if (myMenuState.isReviewed()){
                ViewMyReviewDialog.newInstance(poi.getId(), Model.ModelType.POI).show(getFragmentManager(), null);
            }
            else{

                // Flips membership, then stores the three flags as 1 or 0 columns.
                myMenuState.isUserMenu = !myMenuState.isUserMenu;

                ContentValues values = new ContentValues();
                values.put("IsDirty", myMenuState.isDirty ? 1 : 0);
                values.put("IsUserMenu", myMenuState.isUserMenu ? 1 : 0);
                values.put("IsTried", myMenuState.isTried ? 1 : 0);

                // Acts as an upsert: if this pin already has a saved row, that row is updated by
                // MapPinId; otherwise MapPinId is added to the values and a new row is inserted.
                // The first tap on a POI with no saved row inserts IsUserMenu 1, and the next tap
                // updates it to 0.
                if (PoiMyMenuState.getSavedPinIds(myMenuState.database).contains(myMenuState.mapPinId)) {
                    myMenuState.database.update("POISaves", values, "MapPinId=" + myMenuState.mapPinId);
                } else {
                    values.put("MapPinId", myMenuState.mapPinId);

                    myMenuState.database.insert("POISaves", values);
                }


                // The button text and icon switch to match the new membership state.
                if (myMenuState.isUserMenu) {
                    addToMenuText.setText(R.string.my_menu_remove_btn_txt);
                    addToMenuIcon.setVisibility(View.VISIBLE);
                    addToMenuIcon.setImageResource(R.drawable.minus_ic_small);

                } else {
                    addToMenuText.setText(R.string.my_menu_add_btn_txt);
                    addToMenuContainer.setVisibility(View.VISIBLE);
                    addToMenuIcon.setImageResource(R.drawable.plus_ic_small);
                }
            }
        }
        else {
            // Any other id is left to ProfileFragment.
            super.onClick(v);
        }
    }

    public void onClickWriteReview(){
        // Opens the review dialog for this POI with its id and title.
        ReviewPOIDialogFragment.newInstance(poi.getId(), poi.getTitle()).show(getFragmentManager(), null);
    }

    /**
     * Caches the title, date, text and star views of one review row; showReviews stores it as the
     * row's tag.
     */
    private static final class ReviewViewHolder {
        public final TextView titleView;
        public final TextView dateView;
        public final TextView textView;
        public final RatingHolder ratingBar;

        public ReviewViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.reviewed_title);
            dateView = (TextView) view.findViewById(R.id.reviewed_date);
            textView = (TextView) view.findViewById(R.id.reviewed_text);
            ratingBar = (RatingHolder) view.findViewById(R.id.reviewed_stars);
        }
    }

    /**
     * Tabs are collected as Menu (if the pin has items), About, then Reviews (if enabled), and
     * sortByOrder then reorders them using each tab type's sort resource. For a pin with no menu
     * and reviews on, the input is About, Reviews before sorting. Only the labels are passed to
     * setupTabs.
     */
    private void setupSections() {
        ArrayList<SortItem> sortItems = new ArrayList<>();

        if (hasMenu) {
            sortItems.add(new SortItem(menuLabel,
                    getSortLabelRes(ProfileTabs.POITabType.MENU)));
        }

        sortItems.add(new SortItem(aboutLabel,
                getSortLabelRes(ProfileTabs.POITabType.ABOUT)));

        hasSections = true;


        if(config.reviewsEnabled){
            sortItems.add(new SortItem(reviewsLabel,
                    getSortLabelRes(ProfileTabs.POITabType.REVIEWS)));
        }

        sortByOrder(sortItems);

        ArrayList<String> sections = new ArrayList<>();

        for (SortItem si : sortItems) {
            sections.add(si.label);
        }

        setupTabs(sections);
    }

    private void addAboutSection() {

        //Check if favorite poi feature is enabled
        if (AppSettings.getGlobalInstance().getBoolean(R.bool.POI_FAVORITING_ENABLED)) {
            ViewGroup favoriteContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                    R.layout.profile_detail_favorite, null);

            final LinearLayout favoriteWebsiteContainer = (LinearLayout) favoriteContainer.findViewById(R.id.poi_favorite_website_container);
            final FestImageView favoriteIconView = (FestImageView)favoriteContainer.findViewById(R.id.favorite_button_ic);
            final FestTextView favoriteTextView = (FestTextView)favoriteContainer.findViewById(R.id.favorite_button_text);

            // The initial look follows poi.isFavorited, so an already favorited POI opens with the
            // check icon and the added text.
            if (poi.isFavorited) {
                favoriteWebsiteContainer.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.rating_star_unselected_no_tint), PorterDuff.Mode.SRC_ATOP);
                favoriteIconView.setImageResource(R.drawable.event_detail_check_ic);
                favoriteTextView.setText(getResources().getText(R.string.poi_favorite_added));
            }

            // Each tap flips the favorite flag through setFavorited and swaps the tint, icon and
            // text between the added and the add appearance.
            favoriteWebsiteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(poi.isFavorited == false){
                        poi.setFavorited(true);
                        favoriteWebsiteContainer.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.rating_star_unselected_no_tint), PorterDuff.Mode.SRC_ATOP);
                        favoriteIconView.setImageResource(R.drawable.event_detail_check_ic);
                        favoriteTextView.setText(getResources().getText(R.string.poi_favorite_added));
                    }
                    else {
                        poi.setFavorited(false);
                        favoriteWebsiteContainer.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.main_fest_color), PorterDuff.Mode.SRC_ATOP);
                        favoriteIconView.setImageResource(R.drawable.event_detail_plus_ic);
                        favoriteTextView.setText(getResources().getText(R.string.poi_favorite_add));
                    }
                }
            });

            addAboutView(favoriteContainer);
        }


        LinearLayout segmentedInfoView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.profile_detail_about, null);
        final AboutHolder holder = new AboutHolder(segmentedInfoView);

        // Wires all six About containers to this fragment's onClick, which dispatches on their
        // ids.
        FragmentUtils.setOnClickListeners(this, new View[]{
                holder.websiteContainer, holder.readMoreContainer, holder.twitterContainer,
                holder.addressContainer, holder.facebookContainer, holder.instagramContainer});


        // The subtypes row appears only when the POI has subtype names and the app setting allows
        // it.
        if (!poi.getSubTypeNames().isEmpty() && AppSettings.getAppInstance().getBoolean(R.bool.AP_POI_DETAIL_ABOUT_SHOW_SUBTYPES)) {
            segmentedInfoView.findViewById(R.id.poi_detail_about_types_container).setVisibility(View.VISIBLE);
            ((TextView)segmentedInfoView.findViewById(R.id.poi_detail_about_types_text)).setText(poi.getSubTypeNames());
        } else {
            segmentedInfoView.findViewById(R.id.poi_detail_about_types_container).setVisibility(View.GONE);
        }

        String description = poi.description;

        // A description counts as present unless it is null, empty or a single space, so two
        // spaces still count as present.
        if (description != null && !description.equals("") && !description.equals(" ")) {
            // White font tags become black, entities are escaped, and an XML declaration is
            // prepended before the HTML is loaded into the web view as UTF-8.
            description = description.replace("<font color=\"white\">", "<font color=\"black\">");
            description = AppUtils.escapeHtmlEntities(description);

            StringBuilder htmlBuilder = new StringBuilder();
            htmlBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            htmlBuilder.append(description);

            String html = htmlBuilder.toString();
            holder.webView.loadDataWithBaseURL(null, html, "text/html",
                    "UTF-8", null);
            descriptionMissing = false;
        } else {
            // Without a description the web view shows the no-description string, and
            // descriptionMissing keeps its value.
            holder.webView.loadDataWithBaseURL(null, getString(R.string.profile_no_description),
                    "text/html",
                    "UTF-8", null);
        }

        MapPinAddress address = ModelQueries.getMapPinAddress(DatabaseProvider.getActiveAppDatabase(), poi.getId());

        holder.addressContainer.setVisibility(View.GONE);
        // The address is shown if it exists and at least one map configuration is not SimpleFest;
        // the loop stops at the first match. The text is the label and a newline, when a label is
        // set, then "street, city, state".
        for (MapConfiguration config : MapConfiguration.dao.getAll()) {
            if ((MapConfiguration.MapType.fromTypeCode(config.typeKey) != MapConfiguration.MapType.SimpleFest) && (address != null)) {
                holder.addressContainer.setVisibility(View.VISIBLE);
                String line1 = (address.label == null) ? "" : address.label + "\n";
                String addressStr = line1 + address.street + ", " + address.city + ", " + address.state;
                holder.addressText.setText(addressStr);
                break;
            }
        }
        // The map container is always hidden on this screen.
        holder.mapContainer.setVisibility(View.GONE);

        boolean hasWebsite = ((poi.website != null) && (poi.website.length() > 0));

        if (hasWebsite) {
            // The website URL goes into the tag that onClick passes to onLinkClick.
            holder.websiteContainer.setTag(poi.website);
        } else {
            holder.websiteContainer.setVisibility(View.GONE);
        }

        boolean hasTwitter = ((poi.twitterHandle != null) && (poi.twitterHandle.length() > 0));

        if (hasTwitter) {
            // A leading @ is stripped, so "@name" and "name" both display as "@name" and are
            // stored in the tag as "name".
            String twitterId = (poi.twitterHandle != null) ? poi.twitterHandle : "";

            if (twitterId.startsWith("@")) {
                twitterId = twitterId.substring(1);
            }

            holder.twitterContainer.setTag(twitterId);

            holder.twitterText.setText("@" + twitterId);
            descriptionMissing = false;
        } else {
            holder.twitterContainer.setVisibility(View.GONE);
        }

        // The SoundCloud row is always hidden here.
        holder.soundcloudContainer.setVisibility(View.GONE);

        boolean hasFacebook = ((poi.facebook != null) && (poi.facebook.length() > 0));

        if (hasFacebook) {
            String facebookId = (poi.facebook != null) ? poi.facebook : "";
            holder.facebookContainer.setTag(facebookId);
            descriptionMissing = false;
        } else {
            holder.facebookContainer.setVisibility(View.GONE);
        }


        boolean hasInstagram = ((poi.instagram != null) && (poi.instagram.length() > 0));

        // Instagram appears only when a handle is present and the app setting to hide it is off.
        if (hasInstagram && !AppSettings.getAppInstance().getBoolean(R.bool.AP_POI_HIDE_INSTAGRAM)) {
            String instagramId = (poi.instagram != null) ? poi.instagram : "";
            holder.instagramContainer.setTag(instagramId);
            descriptionMissing = false;
        } else {
            holder.instagramContainer.setVisibility(View.GONE);
        }

        // The video and Spotify rows are always hidden here.
        holder.videoContainer.setVisibility(View.GONE);
        holder.spotifyContainer.setVisibility(View.GONE);

        addAboutView(segmentedInfoView);


        // Runs after every About view is added, so it gets the final descriptionMissing value for
        // this pass.
        setupBio(holder);
    }

    private void addMenuItems() {
        // Builds the review list from the menu item ids and renders each adapter row straight into
        // the menu container instead of a list view.
        ReviewList vmi = ReviewList.fromIds(menuPinIds);

        ReviewAdapter adapter = new ReviewAdapter(getActivity(),
                vmi.items, getFragmentManager(), myMenuEnabled);
        // A tap on a reviewed item opens the user's review; otherwise the item is loaded as a
        // MapPinItem and the review dialog opens. If loading throws, the tap is ignored.
        adapter.clickListener = new ReviewAdapter.ReviewClickListener() {
            @Override
            public final void onItemClick(long mapPinId) {
                MapPinMenuState myMenuStatePIN = new MapPinMenuState(mapPinId);

                if (myMenuStatePIN.isReviewed()){
                    ViewMyReviewDialog.newInstance(myMenuStatePIN.mapPinId, Model.ModelType.MAP_PIN_ITEM).show(getFragmentManager(), null);
                }
                else{

                    MapPinItem mapPinItem = null;

                    try {
                        mapPinItem = (MapPinItem) ModelCore.getInstance().loadModel(Model.ModelType.MAP_PIN_ITEM, mapPinId, true);
                    } catch (Exception exception) {
                        return;
                    }

                    ReviewDialogFragment.newInstance(mapPinItem).show(getFragmentManager(), null);
                }
            }
        };

        int count = adapter.getCount();

        Log.e("test", String.valueOf(count));
        for (int i = 0; i < count; i++) {
            addMenuView(adapter.getView(i, null, getMenuContainer()));

            // Separators go only between rows, so three items give row, separator, row, separator,
            // row.
            if (i + 1 < count) {
                addMenuView((LinearLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.poi_detail_menu_item_separator, null));
            }
        }
    }

    /**
     * Runs from the fetch callback once reviews are loaded. It adds one row per usable review,
     * then sets the add-to-menu button from the saved my-menu state.
     */
    public final void showReviews(){

        //Reviews
        LinearLayout vendorReviewContainer = (LinearLayout) reviewContainer.findViewById(R.id.profile_written_review_container);

        int i = 0;
        for( TimedItem review : reviews ){

            // Reviews with a null subtitle or the literal text "null" are skipped entirely.
            if( review.getSubtitle() != null && !review.getSubtitle().equalsIgnoreCase("null") ) {

                RelativeLayout item = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.vendor_detail_review_item, null);

                ReviewViewHolder holder = new ReviewViewHolder(item);
                item.setTag(holder);
                // A title of the literal text "null" hides the title view.
                if (!review.getTitle().trim().equalsIgnoreCase("null") && review.getTitle().trim() != null){
                    holder.titleView.setText(review.getTitle().trim());
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }


                holder.textView.setText(review.getSubtitle().trim());

                holder.dateView.setText(AppUtils.formatReviewDate(review.getStartTime()));
                // The star rating is set from review.getHoursBefore().
                holder.ratingBar.setRating(review.getHoursBefore());

                // The counter advances only for rows actually added, so the background colors keep
                // alternating even when reviews are skipped.
                if (i % 2 == 0) {
                    item.setBackgroundColor(Color.parseColor("#ECECEC"));
                } else {
                    item.setBackgroundColor(Color.parseColor("#DCDCDC"));
                }

                vendorReviewContainer.addView(item);

                i++;
            }
        }

        // These views are looked up through the activity rather than this fragment's view, and the
        // button starts hidden.
        addToMenuContainer = (LinearLayout) getActivity().findViewById(R.id.poi_detail_add_to_menu);
        addToMenuIcon = (FestImageView) getActivity().findViewById(R.id.poi_detail_add_to_menu_img);
        addToMenuText = (FestTextView) getActivity().findViewById(R.id.poi_detail_add_to_menu_txt);

        addToMenuContainer.setVisibility(View.GONE);

        // Check for the "my menu" status
        PoiMyMenuState pinStatus = new PoiMyMenuState(poi.getId());

        // A reviewed POI shows the view-review text with a pencil icon; a POI on the user's menu
        // shows the remove text with a minus icon; in any other case the button stays hidden.
        if(pinStatus.isReviewed()){
            addToMenuContainer.setVisibility(View.VISIBLE);
            addToMenuText.setText(R.string.my_menu_view);
            addToMenuIcon.setImageResource(R.drawable.pencil_ic_small);
        }
        else if(pinStatus.isUserMenu){
            addToMenuContainer.setVisibility(View.VISIBLE);
            if (pinStatus.isUserMenu) {
                addToMenuText.setText(R.string.my_menu_remove_btn_txt);
                addToMenuIcon.setImageResource(R.drawable.minus_ic_small);
            } else {
                addToMenuText.setText(R.string.my_menu_add_btn_txt);
                addToMenuIcon.setImageResource(R.drawable.plus_ic_small);
            }
        }
    }

    @Override
    public final boolean isCustomHeaderEnabled() {
        return false;
    }

    /**
     * Implemented by the host and obtained in onAttach. It receives social handles, link URLs and
     * map requests with the POI's coordinates.
     */
    public interface OnPoiActionListener {
        public void onSocialClick(String url);
        public void onLinkClick(String url);
        public void onClickMap(long poiId, double lat, double lng);
    }

    @Override
    public void onClickShare() {
        // Shares the POI through ShareHelper, then logs the share with the POI title as the
        // analytics label.
        ShareHelper sharer = new ShareHelper(getActivity());
        sharer.shareItem(poi);

        AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_poi_sharing),
                getString(R.string.analytics_action_native_share),
                poi.getTitle());
    }
}
