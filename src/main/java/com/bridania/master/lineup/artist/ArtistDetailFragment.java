/*
 * Shows one artist's profile: a header with image, title and like count, an about tab with the bio
 * or event show info plus social links, and a schedule tab of the artist's events. onViewCreated
 * builds a LineupFilter from the arguments and starts an async load keyed by artist id. loadData
 * gathers the artist, all stages and the filtered events sorted by start time, and onDataLoaded
 * uses that ArtistLineupData to build the tabs, header, about view and schedule rows.
 * populateEvents stacks rows made by createEventItemView and filled by bindEventItem. Clicks route
 * through onClick by view id, read their payload from view tags and go to the host's
 * ArtistDetailListener.
 */
package com.bridania.master.lineup.artist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.alarm.AlarmScheduler;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.FragmentUtils;
import com.bridania.master.config.AppConfig;
import com.bridania.master.config.ProfileTabConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.share.ShareHelper;
import com.bridania.master.userdata.ArtistLike;
import com.bridania.master.userdata.ScheduledEvent;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Passes itself to ModelCore.loadAsync as the LoadResult.LoadListener, so loadData builds the
 * result and onDataLoaded receives it; ProfileFragment supplies the header, tab, about and
 * schedule containers used below.
 */
public class ArtistDetailFragment extends ProfileFragment implements LoadResult.LoadListener {

    /**
     * Host callbacks resolved in onAttach. Most arguments are the tag of the clicked view: long
     * ids for stage, event type, reviews, write review and multi artist, and URL or handle strings
     * for the social, ticket and video links. onClickExternalLink instead receives the event's
     * registerUrl captured by the listener set in bindEventItem.
     */
    public interface ArtistDetailListener {
        void onClickStage(long StageId);
        void onClickExternalLink(String url);
        void onClickFacebook(String facebookUrl);
        void onClickTwitter(String twitterHandle);
        void onClickVideo(String videoUrl);
        void onClickEventType(long eventTypeId);
        void onClickWebsite(String websiteUrl);
        void onClickInstagram(String Instagram);
        void onClickSoundcloud(String soundCloudUrl);
        void onClickSpotify(String spotifyUrl);
        void onClickTickets(String tickets);
        void onClickReviews(long eventId);
        void onClickWriteReview(long eventId);
        void onClickMultiArtist(long eventId);
    }

    /**
     * Tag for the log line written when a schedule row's stage name cannot be resolved.
     */
    private static final String logTag = ArtistDetailFragment.class.getSimpleName();

    /**
     * Caches the child views of one inflated artist_detail_schedule row so binding needs no
     * further lookups. createEventItemView stores one as the row's tag and populateEvents reads it
     * back by child index. bindEventItem checks eventTypeContainer and sideColorView for null
     * before hiding them.
     */
    protected static final class EventItemHolder {

        public View root;
        public View addButton;
        public ImageView addImage;
        public TextView addText;
        public TextView timeText;
        public TextView stageText;
        public RelativeLayout stageContainer;
        public TextView participantsText;
        public ViewGroup multiContainer;
        public ViewGroup alertContainer;
        public TextView alertText;
        public ViewGroup ticketsContainer;
        public TextView dayText;
        public TextView dateText;
        public ViewGroup alertMessageContainer;
        public TextView alertMessageText;
        public ViewGroup reviewsContainer;
        public ViewGroup writeReviewContainer;
        public RatingHolder ratingView;
        public TextView reviewsText;
        public TextView ticketsRemainingText;
        public View sideColorView;
        public TextView typeText;
        public RelativeLayout eventTypeContainer;
        public RelativeLayout registerContainer;

        /**
         * Each cast must match the view class in the layout, or construction throws
         * ClassCastException; the rating id in particular must resolve to a RatingHolder.
         */
        public EventItemHolder(View view) {
            root = view;
            addButton = view.findViewById(AppResources.IdRes.artist_detail_schedule_add_btn);
            addImage = (ImageView) view.findViewById(AppResources.IdRes.artist_detail_schedule_add_img);
            addText = (TextView) view.findViewById(AppResources.IdRes.artist_detail_schedule_add_txt);
            timeText = (TextView) view.findViewById(AppResources.IdRes.artist_detail_schedule_time);
            stageText = (TextView) view.findViewById(AppResources.IdRes.artist_detail_schedule_event_stage);
            stageContainer = (RelativeLayout) view.findViewById(AppResources.IdRes.artist_detail_schedule_stage_container);
            participantsText = (TextView) view.findViewById(AppResources.IdRes.artist_detail_schedule_multi_participants);
            multiContainer = (ViewGroup) view.findViewById(AppResources.IdRes.artist_detail_schedule_multi_container);
            alertContainer = (ViewGroup) view.findViewById(AppResources.IdRes.artist_detail_schedule_alert_container);
            alertText = (TextView) view.findViewById(AppResources.IdRes.artist_detail_schedule_alert_text);
            ticketsContainer = (ViewGroup) view.findViewById(AppResources.IdRes.artist_detail_schedule_tickets_container);
            dayText = (TextView) view.findViewById(AppResources.IdRes.artist_detail_schedule_day);
            dateText = (TextView) view.findViewById(AppResources.IdRes.artist_detail_schedule_date);
            alertMessageContainer = (ViewGroup) view.findViewById(AppResources.IdRes.artist_detail_schedule_alert_message_container);
            alertMessageText = (TextView) view.findViewById(AppResources.IdRes.artist_detail_schedule_alert_message_txt);
            reviewsContainer = (ViewGroup) view.findViewById(AppResources.IdRes.artist_detail_schedule_reviews_container);
            writeReviewContainer = (ViewGroup) view.findViewById(AppResources.IdRes.artist_detail_schedule_write_review_container);
            ratingView = (RatingHolder) view.findViewById(AppResources.IdRes.artist_detail_rating);
            reviewsText = (TextView) view.findViewById(AppResources.IdRes.artist_detail_reviews);
            ticketsRemainingText = (TextView) view.findViewById(AppResources.IdRes.artist_detail_schedule_tickets_remaining);
            sideColorView = view.findViewById(AppResources.IdRes.event_type_side_color);
            typeText = (TextView) view.findViewById(AppResources.IdRes.event_list_item_type);
            eventTypeContainer = (RelativeLayout) view.findViewById(AppResources.IdRes.artist_detail_schedule_event_type_container);
            registerContainer = (RelativeLayout) view.findViewById(AppResources.IdRes.artist_detail_schedule_register_container);
        }
    };

    /**
     * -1 is the sentinel that artistId and eventId use for "no id".
     */
    protected final long defaultId = -1;
    protected long artistId = -1;
    /**
     * Starts as the SHOW_SPECIFIC_EVENT argument and is reset to -1 if that event fails to load;
     * the alert click listener in bindEventItem later overwrites it with the tapped row's event
     * id.
     */
    protected long eventId = -1;
    /**
     * Color string of the event type last bound in bindEventItem or resolved by colorForEvent in
     * onClick. updateScheduleButton and the rating stars read it, so it must be set for the right
     * event before they run; null or empty means the default coloring is used.
     */
    protected String eventTypeColor;
    /**
     * Null until onDataLoaded stores the load result; colorForEvent, populateEvents and
     * bindEventItem all read it.
     */
    protected ArtistLineupData artistData;
    protected ArtistDetailListener listener;

    protected Artist artist;
    /**
     * The event named by the arguments, loaded synchronously in onViewCreated; stays null when
     * none was requested or loading failed. It decides the about content through hasShowInfo and
     * is the only row shown while bioExpandable is true.
     */
    protected Event event;

    /**
     * Starts true and turns false once the about view gets show info, a bio or any social link; it
     * controls the empty-state container and is handed to toggleBio.
     */
    private boolean descriptionEmpty = true;

    public ArtistDetailFragment() { }

    /**
     * Packs the arguments under the keys onViewCreated reads back. Pass -1 as eventId to list all
     * of the artist's events; otherwise the screen opens on that single event. The type ids and
     * filter type go straight into a LineupFilter, for example newInstance(42, -1, ids, type)
     * lists every allowed event of artist 42.
     */
    public static ArtistDetailFragment newInstance(long artistId, long eventId, long[] eventTypeIds, String eventFilterType) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putLong("OPEN_ARTIST_BY_ID", artistId);
        args.putLong("SHOW_SPECIFIC_EVENT", eventId);
        args.putLongArray("event_type_filter_ids", eventTypeIds);
        args.putString("event_filter_type", eventFilterType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final String getAnalyticsLabel() {
        return "Artist";
    }

    /**
     * The listener is resolved on attach, before the view exists, so it is in place by the time
     * any click is dispatched.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getListener(ArtistDetailListener.class);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Built in onViewCreated and read by loadData, so it must exist before the async load starts.
     */
    private LineupFilter lineupFilter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These two arguments are copied unchanged into the filter; loadData consults it for each
        // event id.
        long[] type_ids = getArguments().getLongArray("event_type_filter_ids");
        String filter_type = getArguments().getString("event_filter_type");
        lineupFilter = new LineupFilter(type_ids, filter_type);


        // getRequired returns an Object, cast to Long and unboxed here; an artist id of -1
        // finishes the host activity.
        artistId = (Long) BundleHelper.getRequired("OPEN_ARTIST_BY_ID", getArguments());
        if(artistId == -1) {
            getActivity().finish();
        }

        // The load key includes the artist id, so each artist gets its own load, and the result
        // arrives in onDataLoaded. lineupFilter is built above before this call because
        // loadData reads it to drop events.
        ModelCore.getInstance().loadAsync("ArtistDetail" + artistId, this);

        // A missing key yields the -1 default, so eventId is -1 unless a specific event was
        // requested.
        eventId = BundleHelper.getOrDefault("SHOW_SPECIFIC_EVENT", Long.valueOf(-1L), getArguments()).longValue();
        if(eventId != -1) {
            // The requested event is loaded synchronously so populateEvents and the about tab can
            // use it once the async artist load completes; any exception drops back to the
            // all-events view by resetting eventId to -1.
            try {
                event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, eventId, true);
            } catch(Exception e) {
                e.printStackTrace();
                eventId = -1;
            }
            // bioExpandable true makes populateEvents start in single-event mode and makes
            // bindEventItem list participant names for multi-artist events.
            if(eventId != -1) {
                bioExpandable = true;
            }
        }

        // Breadcrumbs for Crashlytics, so a later crash report records which artist and event were
        // open.
        com.crashlytics.android.Crashlytics.log("ArtistId: " + artistId);
        com.crashlytics.android.Crashlytics.log("EventId: " + eventId);
    }

    @Override
    public final boolean isLikeable() {
        return AppSettings.getInstance().isLikeEnabled();
    }

    @Override
    public final boolean canShare() {
        return AppSettings.getInstance().isShareEnabled();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Adds the sponsor menu only when settings enable it, then lets ProfileFragment add its own
     * items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(AppSettings.getInstance().hasSponsorMenu()) {
            inflater.inflate(AppResources.MenuRes.sponsor_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id. The payload of each branch is the view tag set in
        // onDataLoaded (social links) or bindEventItem (schedule rows), and unknown ids fall
        // through to ProfileFragment.
        int id = view.getId();
        // The read-more container toggles the bio, passing the descriptionEmpty flag computed in
        // onDataLoaded.
        if (id == AppResources.IdRes.artist_detail_about_read_container) {
            toggleBio(descriptionEmpty);
        } else if (id == AppResources.IdRes.artist_detail_about_soundcloud_container) {
            // Each social branch logs one analytics event, with the artist name as action and the
            // network as label, then forwards the string tag set in onDataLoaded. artist is set by
            // then because the about view is only built after onDataLoaded assigns it.
            AnalyticsTracker.trackEventWithLabel(
                    getActivity(),
                    getString(AppResources.StringRes.analytics_category_artist_social),
                    artist.getName(),
                    "Soundcloud");
            listener.onClickSoundcloud((String) (view.getTag()));
        } else if (id == AppResources.IdRes.artist_detail_about_spotify_container) {
            AnalyticsTracker.trackEventWithLabel(
                    getActivity(),
                    getString(AppResources.StringRes.analytics_category_artist_social),
                    artist.getName(),
                    "Spotify");
            listener.onClickSpotify((String) (view.getTag()));
        } else if (id == AppResources.IdRes.artist_detail_about_instagram_container) {
            AnalyticsTracker.trackEventWithLabel(
                    getActivity(),
                    getString(AppResources.StringRes.analytics_category_artist_social),
                    artist.getName(),
                    "Instagram");
            listener.onClickInstagram((String) (view.getTag()));
        } else if (id == AppResources.IdRes.artist_detail_about_video_container) {
            AnalyticsTracker.trackEventWithLabel(
                    getActivity(),
                    getString(AppResources.StringRes.analytics_category_artist_social),
                    artist.getName(),
                    "Video");
            listener.onClickVideo((String) (view.getTag()));
        } else if (id == AppResources.IdRes.artist_detail_about_twitter_container) {
            AnalyticsTracker.trackEventWithLabel(
                    getActivity(),
                    getString(AppResources.StringRes.analytics_category_artist_social),
                    artist.getName(),
                    "Twitter");
            listener.onClickTwitter((String) (view.getTag()));
        } else if (id == AppResources.IdRes.artist_detail_about_website_container) {
            AnalyticsTracker.trackEventWithLabel(
                    getActivity(),
                    getString(AppResources.StringRes.analytics_category_artist_social),
                    artist.getName(),
                    "Website");
            listener.onClickWebsite((String) (view.getTag()));
        } else if (id == AppResources.IdRes.artist_detail_about_facebook_container) {
            AnalyticsTracker.trackEventWithLabel(
                    getActivity(),
                    getString(AppResources.StringRes.analytics_category_artist_social),
                    artist.getName(),
                    "Facebook");
            listener.onClickFacebook((String) view.getTag());
        } else if (id == AppResources.IdRes.artist_detail_schedule_add_btn) {
            // The tag is the event id stored in bindEventItem, which skips it when add-to-schedule
            // is hidden. colorForEvent runs first so updateScheduleButton tints with this row's
            // type color rather than that of the last row bound.
            long tag = (Long)(view.getTag());
            ScheduledEvent scheduledEvent = new ScheduledEvent(tag);
            eventTypeColor = colorForEvent(tag);
            // With GP_ADD_TO_SCHEDULE_IN_ARTIST enabled the button toggles both ways and logs
            // value 1 on add and 0 on remove; without it the button only removes an event already
            // scheduled.
            if (AppSettings.getConfig().isFeatureEnabled(AppResources.FeatureFlags.GP_ADD_TO_SCHEDULE_IN_ARTIST)) {

                scheduledEvent.toggle();
                updateScheduleButton(view, scheduledEvent);

                // send an analytics event if the user added or removed from schedule
                if (scheduledEvent.isScheduled) {
                    AnalyticsTracker.trackEventWithValue(
                            getActivity().getApplicationContext(),
                            getString(AppResources.StringRes.analytics_category_artist_schedule),
                            getString(AppResources.StringRes.analytics_action_artist_schedule),
                            artist.getName(),
                            1);
                } else {
                    AnalyticsTracker.trackEventWithValue(
                            getActivity().getApplicationContext(),
                            getString(AppResources.StringRes.analytics_category_artist_schedule),
                            getString(AppResources.StringRes.analytics_action_artist_schedule),
                            artist.getName(), 0);
                }

                // On this path the icon view must be a FestImageView, or the cast throws.
                FestImageView scheduleAddImage = (FestImageView)view.findViewById(AppResources.IdRes.artist_detail_schedule_add_img);
                scheduleAddImage.setImageResource(scheduledEvent.isScheduled ? AppResources.DrawableRes.event_detail_check_ic : AppResources.DrawableRes.event_detail_plus_ic);
                TextView scheduleAddText = (TextView)view.findViewById(AppResources.IdRes.artist_detail_schedule_add_txt);
                scheduleAddText.setText(scheduledEvent.isScheduled ? AppResources.StringRes.my_schedule_added : AppResources.StringRes.my_schedule_add);
            } else {
                // only an event already in the schedule can be removed here
                if(scheduledEvent.isScheduled) {
                    // toggle it off
                    scheduledEvent.toggle();
                    // update the button display
                    updateScheduleButton(view, scheduledEvent);
                    artist.getId();
                    // update display
                    ImageView scheduleAddImage = (ImageView)view.findViewById(AppResources.IdRes.artist_detail_schedule_add_img);
                    scheduleAddImage.setImageResource(scheduledEvent.isScheduled ? AppResources.DrawableRes.event_detail_check_ic : AppResources.DrawableRes.event_detail_plus_ic);
                    TextView scheduleAddText = (TextView)view.findViewById(AppResources.IdRes.artist_detail_schedule_add_txt);
                    scheduleAddText.setText(scheduledEvent.isScheduled ? AppResources.StringRes.my_schedule_added : AppResources.StringRes.my_schedule_add);
                } else {
                    artist.getId();
                }

            }
        } else if (id == AppResources.IdRes.artist_detail_schedule_stage_container) {
            // The tag is the stage id long set in bindEventItem and unboxed by the cast.
            listener.onClickStage((long) view.getTag());
        } else if (id == AppResources.IdRes.artist_detail_schedule_event_type_container) {
            // The tag is the event type id set in bindEventItem, and only when the row shows a
            // type color.
            listener.onClickEventType((long) (view.getTag()));
        } else if (id == AppResources.IdRes.artist_detail_schedule_multi_container) {
            // bindEventItem tags this container with an event id only when the event has artists;
            // if the tag cannot be read as a long, the exception is swallowed and tag stays -1,
            // which shows the toast instead of calling the listener.
            long tag = -1;
            try {
                tag = (long) (view.getTag());
            } catch (Exception e) {
                // no event id attached to this view
            }

            if (tag == -1) {
                Toast.makeText(getActivity(), "There are no artists associated with this event", Toast.LENGTH_SHORT).show();
            } else {
                listener.onClickMultiArtist(tag);
            }
        } else if (id == AppResources.IdRes.artist_detail_schedule_reviews_container) {
            listener.onClickReviews((long) (view.getTag()));
        } else if (id == AppResources.IdRes.artist_detail_schedule_tickets_container) {
            // Without the deeplink flag the ticket URL tag goes to the listener. With it, the tag
            // is opened as a deeplink when the package named in settings is installed, and
            // otherwise that package's Play Store page is opened.
            if (!AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_HAS_TICKET_DEEPLINK)) {
                listener.onClickTickets((String) view.getTag());
            } else {
                // Open the deeplink if the ticket provider app is installed, else its Play Store page
                String packageName = AppSettings.getInstance().getStringValue(AppResources.StringRes.AP_TICKET_DEEPLINK);
                String deeplink = (String) view.getTag();

                if (isPackageInstalled(packageName, AppContext.context)) {
                    Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                    view.getContext().startActivity(deeplinkIntent);
                } else {
                    Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    view.getContext().startActivity(deeplinkIntent);
                }
            }
        } else if (id == AppResources.IdRes.artist_detail_schedule_write_review_container) {
            listener.onClickWriteReview((long) (view.getTag()));
        } else {
            super.onClick(view);
        }
    }

    private String colorForEvent(long eventId) {
        // Looks the id up in the loaded events and falls back to the specific event when it is
        // absent, for example when lineupFilter dropped it but it is still shown as the single
        // row; the result may be null or empty, which updateScheduleButton treats as "no color".
        Event e = artistData.eventsById.containsKey(eventId) ? artistData.eventsById.get(eventId) : event;
        return ModelQueries.getEventTypeColor(DatabaseProvider.getActiveAppDatabase(), e.getEventTypeId());
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false; GET_ACTIVITIES only widens the returned info and does not change that
     * outcome.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public final void onLikeClicked() {
        // Nothing happens until onDataLoaded has set both artist and artistData.
        if(artistData == null || artist == null) {
            return;
        }
        //update data model
        long artistId = artistData.artist.getId();
        ArtistLike al = new ArtistLike(artistId);
        al.isLiked = !al.isLiked;
        al.isDirty = !al.isDirty;
        al.likedTime = System.currentTimeMillis() / 1000;
        ContentValues cv = new ContentValues();
        cv.put("IsLiked", al.isLiked ? 1 : 0);
        cv.put("IsDirty", al.isDirty ? 1 : 0);
        cv.put("LikedTime", al.likedTime);
        if (ArtistLike.getLikedArtistIds(al.database).contains(al.artistId)) {
            al.database.update("ArtistLikes", cv, "ArtistId=" + al.artistId);
        } else {
            cv.put("ArtistId", al.artistId);
            al.database.insert("ArtistLikes", cv);
        }

        // refreshLikes runs after the write so the count shown includes this change. The header is
        // then redrawn as in onDataLoaded, and supportInvalidateOptionsMenu rebuilds the menu so
        // the like icon follows the new liked value.
        artist.refreshLikes();
        long likeCount = artist.getLikeCount();
        boolean isLiked = al.isLiked;

        //update header ui
        View headerView = getView().findViewById(AppResources.IdRes.profile_display_container);
        ProfileFragment.HeaderHolder hh = new ProfileFragment.HeaderHolder(headerView);

        hh.likesText.setText(String.valueOf(likeCount));
        liked = isLiked;
        getActivity().supportInvalidateOptionsMenu();
        // The count stays visible only while likes are enabled and it is not already INVISIBLE;
        // once INVISIBLE it remains so.
        if (AppSettings.getInstance().isLikeEnabled() && hh.likesText.getVisibility() != View.INVISIBLE) {
            hh.likesText.setVisibility(View.VISIBLE);
        } else {
            hh.likesText.setVisibility(View.INVISIBLE);
        }

        super.updateLikeButton();
    }

    @Override
    public void onClickShare() {
        // Uses the loaded artist, so it relies on onDataLoaded having run; the analytics event is
        // logged after the share is started.
        new ShareHelper(getActivity()).shareItem(artist);
        AnalyticsTracker.trackEventWithLabel(
                getActivity(),
                getString(AppResources.StringRes.analytics_category_artist_sharing),
                getString(AppResources.StringRes.analytics_action_native_share),
                artist.getName());
    }

    private View createEventItemView() {
        // Inflated with a null parent and later added by addScheduleView. This fragment becomes
        // the click listener for the seven row ids handled in onClick; the alert and register
        // containers get their own listeners in bindEventItem instead.
        View root = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.artist_detail_schedule, null);
        FragmentUtils.setClickListeners(this, root, new int[]{
                AppResources.IdRes.artist_detail_schedule_add_btn,
                AppResources.IdRes.artist_detail_schedule_stage_container,
                AppResources.IdRes.artist_detail_schedule_multi_container,
                AppResources.IdRes.artist_detail_schedule_reviews_container,
                AppResources.IdRes.artist_detail_schedule_tickets_container,
                AppResources.IdRes.artist_detail_schedule_write_review_container,
                AppResources.IdRes.artist_detail_schedule_event_type_container
        });
        root.setTag(new EventItemHolder(root));
        return root;
    }

    private static boolean hasShowInfo(Event e) {
        // True only for a non-null event with non-empty show info, so it can be given the event
        // field even when no specific event was requested.
        return (e != null && e.showInfo != null && !e.showInfo.equals(""));
    }

    protected final void populateEvents() {
        // Two modes keyed on bioExpandable: the single requested event plus a "view more" row, or
        // every loaded event plus a "view less" row. Single mode needs a non-null event, which
        // holds because bioExpandable only becomes true after that event loads or from the
        // view-less row, which is added only when event is non-null.
        List<Event> events = artistData.events;

        if(bioExpandable) {
            // Show just a single event and a view more button
            scheduleContainer.removeAllViews();

            View eventView = createEventItemView();
            EventItemHolder holder = new EventItemHolder(eventView);
            bindEventItem(event, holder);
            addScheduleView(eventView);

            // The label counts the other events, e.g. 5 events give artist_detail_view + " 4 " +
            // the plural other-events string, while exactly 2 use the singular form with 1.
            if (events.size() > 1) {
                View viewMoreContainer = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.artist_detail_view_more, null);
                // Expanding clears the container and rebuilds it in all-events mode.
                viewMoreContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        scheduleContainer.removeAllViews();
                        bioExpandable = false;
                        populateEvents();
                    }
                });
                String viewMoreString = getString(AppResources.StringRes.artist_detail_view);
                if (events.size() == 2)
                    viewMoreString += " 1 " + getString(AppResources.StringRes.artist_detail_other_event);
                else
                    viewMoreString += " " + (events.size() - 1) + " " + getString(AppResources.StringRes.artist_detail_other_events);

                ((TextView) viewMoreContainer.findViewById(AppResources.IdRes.artist_detail_view_more_text)).setText(viewMoreString);
                addScheduleView(viewMoreContainer);
            }
        } else {
            // Show all events and a view less button

            if(events.size() == 0) {
                // The empty view is added only to an empty container, so calling again does not
                // stack duplicates.
                if(scheduleContainer.getChildCount() == 0) {
                    View emptyView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.profile_detail_empty, null);
                    addScheduleView(emptyView);
                }
                return;
            }
            // Rows are added in one pass and bound in a second, reading child i's holder for
            // events.get(i), so the container must hold nothing before these rows; both toggle
            // handlers clear it before calling back in.
            for(int i=0; i < events.size(); i++) {
                View eventView = createEventItemView();
                addScheduleView(eventView);
            }
            for(int i=0; i < events.size(); i++) {
                EventItemHolder holder = (EventItemHolder) scheduleContainer.getChildAt(i).getTag();
                // An event whose stage id is 0 keeps its row but is left unbound.
                if(events.get(i).getStageId() != 0) {
                    bindEventItem(events.get(i), holder);
                }
            }

            // "View less" appears only when there is a specific event to collapse back to and more
            // than one event; clicking it returns to single-event mode.
            if(event != null && events.size() > 1) {
                if (events.size() > 1) {
                    View viewMoreContainer = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.artist_detail_view_more, null);
                    viewMoreContainer.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            scheduleContainer.removeAllViews();
                            bioExpandable = true;
                            populateEvents();
                        }
                    });

                    // Set text
                    ((TextView) viewMoreContainer.findViewById(AppResources.IdRes.artist_detail_view_more_text)).setText(getString(AppResources.StringRes.artist_detail_view_less));

                    addScheduleView(viewMoreContainer);
                }
            }
        }
    }

    // binds an event to the views of one schedule item
    private void bindEventItem(final Event event, final EventItemHolder holder) {
        new StringBuilder("Binding item data for event with id = ").append(event.getId());
        if(holder == null || event == null) {
            throw new NullPointerException("Null item holder not allowed");
        }

        // Fills one row from the event and the active database: type color, add button, alert,
        // time, day, participants, tickets, alert message, registration, stage, reviews and
        // schedule state, in that order.
        final long eventId = event.getId();

        Database database = DatabaseProvider.getActiveAppDatabase();

        // event type and color
        eventTypeColor = ModelQueries.getEventTypeColor(database, event.getEventTypeId());
        // Type styling is hidden when the type has no color or the hide-coloring flag is set.
        // Otherwise the label text, its left compound icon and the side strip are tinted with
        // Color.parseColor, which throws IllegalArgumentException on an unparseable string;
        // eventTypeColor keeps this value for the stars and schedule button below.
        if (eventTypeColor == null || eventTypeColor.isEmpty() ||
                AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_HIDE_EVENT_TYPE_COLORING)) {

            if (holder.eventTypeContainer != null) {
                holder.eventTypeContainer.setVisibility(View.GONE);
            }

            if (holder.sideColorView != null) {
                holder.sideColorView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.typeText.setTextColor(Color.parseColor(eventTypeColor));
            holder.typeText.setText(ModelQueries.getEventTypeName(database, event.getEventTypeId()));

            // Index 0 is the left compound drawable, which the layout must provide; it is re-set
            // after tinting so the label shows the tinted icon.
            Drawable typeIcon = holder.typeText.getCompoundDrawables()[0];
            typeIcon.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            holder.typeText.setCompoundDrawables(typeIcon, null, null, null);
            holder.sideColorView.setBackgroundColor(Color.parseColor(eventTypeColor));
            // Tagged with the type id for onClick's event-type branch.
            holder.eventTypeContainer.setTag(event.getEventTypeId());

        }

        ScheduledEvent se = new ScheduledEvent(eventId);

        // When add-to-schedule is hidden the button is gone and untagged, so onClick's add branch
        // never sees it.
        if(AppSettings.getInstance().hideAddToSchedule()) {
            holder.addButton.setVisibility(View.GONE);
        } else {
            holder.addButton.setTag(event.getId());
        }

        // The alert container has its own listener rather than onClick. A tap stores this row's id
        // in the fragment's eventId field and opens the alarm dialog for this event, whose
        // callback refreshes the label with the id it reports.
        holder.alertContainer.setTag(eventId);
        holder.alertContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArtistDetailFragment.this.eventId = (long)view.getTag();
                new AlarmScheduler(getActivity()).showAlarmDialog(event, artist, new AlarmScheduler.Callback() {
                    @Override
                    public void onAlarm(long eventId) {
                        updateAlertLabel(holder.alertText, eventId);
                    }
                });
            }
        });

        // Sets the initial alert label before any tap.
        updateAlertLabel(holder.alertText, event.getId());

        // time setup
        if (!AppSettings.getConfig().isFeatureEnabled(AppResources.FeatureFlags.GP_24_HOUR_TIME_ENABLED)) {
            String timeString = AppSettings.getInstance().isTbdEnabled() ? "TBD" : AppUtils.formatTimeAmPm(event.getStartTime()) + " - " + AppUtils.formatTimeAmPm(event.getEndTime());
            holder.timeText.setText(timeString);
        } else {
            String timeString = AppSettings.getInstance().isTbdEnabled() ? "TBD" : AppUtils.formatTime(event.getStartTime()) + " - " + AppUtils.formatTime(event.getEndTime());
            holder.timeText.setText(timeString);
        }

        // day/date setup
        List<ScheduleDay> scheduleDays = ScheduleDay.getAllScheduleDays();
        ScheduleDay scheduleDay = findScheduleDay(event.getStartTime(), scheduleDays);

        // if no schedule days exist for show or dates, or were not found in the list of schedule days...
        if (scheduleDay == null || scheduleDay.title == null || scheduleDay.title.isEmpty()) {
            // then just use the day of week, capitalized
            holder.dayText.setText(AppUtils.formatDayOfWeek(event.getStartTime()).toUpperCase(Locale.US));
            // and event-time-based date
            holder.dateText.setText(AppUtils.formatDateWithPattern(event.getStartTime(),
                    getString(AppResources.StringRes.artist_detail_event_day) ));
        } else {
            //otherwise, use the schedule day title
            holder.dayText.setText(scheduleDay.title);
            // and don't show a separate date
            holder.dateText.setVisibility(View.GONE);
        }

        // multi artist setup
        if (event.hasMultipleArtists) {
            // Shown only for events flagged as multi-artist that really have at least one linked
            // artist; the event id tag is what onClick's multi branch reads. Names are listed in
            // single-event mode or when a flag forces it; otherwise the default text or the event
            // name is shown.
            if (Event.eventArtists.getArtistsForEvent(
                    DatabaseProvider.getActiveAppDatabase(), event).size() > 0) {
                holder.multiContainer.setVisibility(View.VISIBLE);
                holder.multiContainer.setTag(event.getId());

                if (bioExpandable || AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_ALWAYS_SHOW_PARTICIPANT_NAMES)) {
                    holder.participantsText.setText(joinArtistNames(event));
                } else {
                    holder.participantsText.setText(AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_USE_MULTI_ARTIST_DEFAULT_TXT)
                            ? getString(AppResources.StringRes.artist_detail_multi_artist_default_text)
                            : event.getName());
                }

            } else {
                holder.multiContainer.setVisibility(View.GONE);
            }
        } else {
            holder.multiContainer.setVisibility(View.GONE);
        }


        // A null URL or the literal text "null" hides the tickets row; otherwise the URL becomes
        // the tag read in onClick.
        if(event.ticketUrl == null || event.ticketUrl.equals("null")){ // hide if no ticket link
            holder.ticketsContainer.setVisibility(View.GONE);
        } else {
            holder.ticketsContainer.setVisibility(View.VISIBLE);
            holder.ticketsContainer.setTag(event.ticketUrl);
        }

        if(event.alertMessage == null || event.alertMessage.equals("")){ // hide if no alert message
            holder.alertMessageContainer.setVisibility(View.GONE);
        } else {
            holder.alertMessageContainer.setVisibility(View.VISIBLE);
            holder.alertMessageText.setText(event.alertMessage);
        }

        if(event.registerUrl != null && !TextUtils.isEmpty(event.registerUrl)){
            holder.registerContainer.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty also covers null, so the row shows exactly when registerUrl has text,
        // and its listener passes that URL to onClickExternalLink.
        boolean showRegistration = (event.registerUrl != null && !TextUtils.isEmpty(event.registerUrl));
        holder.registerContainer.setVisibility(showRegistration ? View.VISIBLE : View.GONE);

        if(showRegistration) {
            // Set on click listener
            holder.registerContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onClickExternalLink(event.registerUrl);
                }
            });
        }


        // The stage id tag feeds onClick's stage branch. A stage missing from performancesById
        // makes get return null and getName throw; that NullPointerException is caught, logged
        // with the event id, and the stage row hidden.
        holder.stageContainer.setTag(event.getStageId());
        try {
            holder.stageText.setText(artistData.performancesById.get(event.getStageId()).getName());
        } catch(NullPointerException e) {
            Log.e(logTag, "NPE when setting stage text. EventId: " + event.getId());
            holder.stageContainer.setVisibility(View.GONE);
        }

        // The label is plural unless the count is exactly 1. The rating is rounded half up by
        // adding .5 before truncating, e.g. 3.5 gives 4 and 3.4 gives 3, and the stars take the
        // type color under the same condition as the type label above.
        if(AppSettings.getInstance().isReviewsEnabled()) {
            final String reviews = getString(AppResources.StringRes.reviews_label);
            final String review = getString(AppResources.StringRes.review_label);
            final String reviewsString = (event.reviewCount != 1) ? reviews : review;

            // color review stars if event type coloring is enabled
            if (eventTypeColor == null || eventTypeColor.isEmpty() ||
                    AppSettings.getInstance().isFeatureEnabled( AppResources.FeatureFlags.AP_HIDE_EVENT_TYPE_COLORING)) {
                holder.ratingView.setRating((int) (event.rating + .5));
            } else {
                holder.ratingView.applyRatingColor( (int) (event.rating + .5), eventTypeColor, (ViewGroup) holder.ratingView.getChildAt(0));
            }
            holder.reviewsText.setText(event.reviewCount + " " + reviewsString);

            // Both review containers carry the event id read by the reviews and write-review
            // branches of onClick.
            holder.reviewsContainer.setTag(eventId);
            holder.writeReviewContainer.setTag(eventId);
        } else {
            holder.reviewsContainer.setVisibility(View.GONE);
        }

        // Tickets remaining
        holder.ticketsRemainingText.setVisibility(View.GONE);

        // Is this event in the user's schedule
        holder.addText.setText(se.isScheduled ? AppResources.StringRes.my_schedule_added : AppResources.StringRes.my_schedule_add);
        holder.addImage.setImageResource(se.isScheduled ? AppResources.DrawableRes.event_detail_check_ic : AppResources.DrawableRes.event_detail_plus_ic);
        // Runs after eventTypeColor was set at the top of this call, so the button takes this
        // event's color.
        updateScheduleButton(holder.addButton, se);
    }

    /**
     * Linear scan with inclusive bounds, returning the first day that contains the time; a time
     * equal to one day's end and the next day's begin matches the earlier day in list order. An
     * empty list or no match gives null.
     */
    private static ScheduleDay findScheduleDay(long time, List<ScheduleDay> scheduleDays) {
        for (ScheduleDay d : scheduleDays) {
            if (d.begin <= time && time <= d.end) return d;
        }
        return null;
    }

    /**
     * Joins names with " | " and no trailing separator, e.g. A, B, C gives "A | B | C" and no
     * artists gives an empty string.
     */
    private static String joinArtistNames(Event ev) {
        List<Artist> artists = Event.eventArtists.getArtistsForEvent(
                DatabaseProvider.getActiveAppDatabase(), ev
        );
        String s = "";
        for(int j=0; j < artists.size(); j++) {
            s = s + artists.get(j).getName();
            if(j < (artists.size() - 1)) {
                s = s + " | ";
            }
        }
        return s;
    }


    /**
     * Runs the background load for this fragment. Returns null when the artist cannot be loaded,
     * which onDataLoaded ignores. An event that fails to load is skipped on its own without
     * failing the rest.
     */
    @Override
    public final LoadResult loadData() {
        ArtistLineupData artistData = new ArtistLineupData();
        try {
            // Without the artist there is nothing to show, so any exception here ends the load
            // with null.
            artistData.artist = (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST, artistId, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Every stage is loaded, keyed by stage id, for the stage lookup in bindEventItem.
        artistData.performancesById = Stage.getAllById();
        artistData.events = new ArrayList<>();
        artistData.eventsById = new HashMap<>();

        List<Long> eventIds = ModelQueries.getEventIdsForArtist(DatabaseProvider.getActiveAppDatabase(), artistId);

        for(long i : eventIds) {
            try {
                Event event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, i, true);
                // With an active filter, events of a disallowed type are dropped from both the
                // list and the map, so the two always hold the same events.
                if (lineupFilter.isFiltered()) {
                    if (!lineupFilter.isAllowed(event.getEventTypeId())) {
                        continue;
                    }
                }
                artistData.eventsById.put(i, event);
                artistData.events.add(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // sort the events by start time
        Collections.sort(artistData.events, new Comparator() {
            public int compare(Object o1, Object o2) {
                Event e1 = (Event) o1;
                Event e2 = (Event) o2;
                return (int) (e1.getStartTime() - e2.getStartTime());
            }
        });

        return artistData;
    }

    @Override
    public final LoadResult refreshData(LoadResult result) {
        // Returns the given result unchanged, so a refresh reuses the loaded data.
        return result;
    }

    @Override
    public final void onDataLoaded(LoadResult loadResult) {
        // Nothing is done once the fragment is detached or the load returned null. artistData is
        // stored before the isRemoving check, so the data is kept even when the view is not built.
        if(getActivity() == null || loadResult == null) {
            return;
        }
        artistData = (ArtistLineupData)loadResult;

        if(isRemoving()) {
            return;
        }

        artist = artistData.artist;

        ImageLoader.loadImageWithPlaceholder(getActivity(), artist.imageUrl, headerImage, AppResources.DrawableRes.profile_default_header_bg);

        AnalyticsTracker.trackScreenWithDetail(
                getActivity(),
                getString(AppResources.StringRes.analytics_screen_artist_detail),
                artist.getName());

        //setup tabs and options menu
        String likesLabel = (artist.getLikeCount() != 1) ? getString(AppResources.StringRes.likes_label) : getString(AppResources.StringRes.like_label);

        // Read before refreshLikes; its isLiked value sets the header's like state below.
        ArtistLike like = new ArtistLike(artist.getId());

        Artist entity = artist;
        // The schedule tab is always added and the about tab only when there is show info, a bio
        // or any social link; sortByOrder then orders them before their labels go to setupTabs,
        // and the screen opens on the tab named by artist_detail_opening_tab.
        List<SortItem> sortItems = new ArrayList<>();
        //Schedule always specified as primary tab
        sortItems.add(new SortItem(scheduleLabel, getSortLabelRes(ProfileTabConfig.TabType.SCHEDULE)));
        boolean hasAbout =
            hasShowInfo(event) ||
            (entity.bio != null && !entity.bio.equals("")) ||
            entity.hasWebsite() ||
            entity.hasTwitter() ||
            entity.hasSoundcloud() ||
            entity.hasFacebook() ||
            entity.hasInstagram() ||
            entity.hasSpotify() ||
            entity.hasYoutube();

        if (hasAbout) {
            sortItems.add(new SortItem(aboutLabel, getSortLabelRes(ProfileTabConfig.TabType.ABOUT)));
        }
        sortByOrder(sortItems);
        ArrayList<String> sortLabels = new ArrayList<>();
        for(SortItem si : sortItems) {
            sortLabels.add(si.label);
        }

        setupTabs(sortLabels);

        switchTab(getString(AppResources.StringRes.artist_detail_opening_tab));

        //Set header values
        String title = artist.getName();
        artist.refreshLikes();
        long likeCount = artist.getLikeCount();
        boolean isLiked = like.isLiked;
        String category = artist.imageUrl;

            //update header ui
            View headerView = getView().findViewById(AppResources.IdRes.profile_display_container);
            ProfileFragment.HeaderHolder hh = new ProfileFragment.HeaderHolder(headerView);

            View headerTitleArea = getView().findViewById(AppResources.IdRes.header_title_area);
            ProfileFragment.HeaderHolder hthh = new ProfileFragment.HeaderHolder(headerTitleArea);

            setTitle(title);
            hthh.details.setText("");

            hh.likesText.setText(String.valueOf(likeCount));
            liked = isLiked;
            getActivity().supportInvalidateOptionsMenu();
            if (AppSettings.getInstance().isLikeEnabled() && hh.likesText.getVisibility() != View.INVISIBLE) {
                hh.likesText.setVisibility(View.VISIBLE);
            } else {
                hh.likesText.setVisibility(View.INVISIBLE);
            }

            super.updateLikeButton();

        //setup about view
        LinearLayout aboutView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.profile_detail_about, null);
        // The eight about-view ids are routed to onClick, which reads the tags set below.
        FragmentUtils.setClickListeners(this, aboutView, new int[] {
            AppResources.IdRes.artist_detail_about_read_container,
            AppResources.IdRes.artist_detail_about_soundcloud_container,
            AppResources.IdRes.artist_detail_about_instagram_container,
            AppResources.IdRes.artist_detail_about_spotify_container,
            AppResources.IdRes.artist_detail_about_video_container,
            AppResources.IdRes.artist_detail_about_twitter_container,
            AppResources.IdRes.artist_detail_about_website_container,
            AppResources.IdRes.artist_detail_about_facebook_container
        });
        AboutHolder ah = new AboutHolder(aboutView);

        ah.readMoreContainer.setOnClickListener(this);

        String bio = artist.bio;

        // if the event has show info, show only the show info
        if ( hasShowInfo(event) ) {
            String showinfo = event.showInfo;
            if (showinfo != null && showinfo.length() > 1) {
                String content = AppUtils.escapeHtmlEntities(showinfo.replace("<font color=\"white\">", "<font color=\"black\">"));

                StringBuilder html = new StringBuilder();
                html.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
                        .append(content);

                String text = html.toString();
                ah.webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                descriptionEmpty = false;
            } else {
                ah.webView.loadData(getString(AppResources.StringRes.profile_no_description), "text/html", null);
                descriptionEmpty = true;
            }
        } else {

            // A bio that is empty or a single space counts as missing, which hides the read-more
            // container.
            if (bio != null && !bio.equals("") && !bio.equals(" ")) {
                String content = AppUtils.escapeHtmlEntities(bio.replace("<font color=\"white\">", "<font color=\"black\">"));

                StringBuilder html = new StringBuilder();
                html.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
                        .append(content)
                        .append("</div>");

                String text = html.toString();
                ah.webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                descriptionEmpty = false;
            } else {
                ah.readMoreContainer.setVisibility(View.GONE);
            }
        }

        // Each link follows one pattern: when present, its value becomes the tag onClick forwards
        // and descriptionEmpty is cleared; when absent, its container is hidden. Twitter shows the
        // handle with "@", and the video tag is a watch URL built from the artist's video id.
        if (artist.hasTwitter()) {
            ah.twitterContainer.setTag(artist.twitterHandle);
            ah.twitterText.setText("@" + artist.twitterHandle);
            descriptionEmpty = false;
        } else {
            ah.twitterContainer.setVisibility(View.GONE);
        }

        if (artist.hasSoundcloud()) {
            ah.soundcloudContainer.setTag(artist.soundcloudUrl);
            ah.soundcloudText.setText(AppResources.StringRes.artist_profile_about_play_soundcloud_button);
            descriptionEmpty = false;
        } else {
            ah.soundcloudContainer.setVisibility(View.GONE);
        }

        if (artist.hasSpotify()) {
            ah.spotifyContainer.setTag(artist.spotifyUrl);
            descriptionEmpty = false;
            ah.spotifyContainer.setVisibility(View.VISIBLE);
        } else {
            ah.spotifyContainer.setVisibility(View.GONE);
        }

        if (artist.hasInstagram()) {
            ah.instagramContainer.setTag(artist.instagramUrl);
            descriptionEmpty = false;
        } else {
            ah.instagramContainer.setVisibility(View.GONE);
        }

        if (artist.hasYoutube()) {
            ah.videoContainer.setTag("http://www.youtube.com/watch?v=" + artist.youtubeId);
            descriptionEmpty = false;
        } else {
            ah.videoContainer.setVisibility(View.GONE);
        }

        if (artist.hasFacebook()) {
            ah.facebookContainer.setTag(artist.facebookUrl);
            ah.facebookText.setText("Facebook");
            descriptionEmpty = false;
        } else {
            ah.facebookContainer.setVisibility(View.GONE);
        }

        if (artist.hasWebsite()) {
            ah.websiteContainer.setTag(artist.websiteUrl);
            descriptionEmpty = false;
        } else {
            ah.websiteContainer.setVisibility(View.GONE);
        }

        // Shown only when no show info, bio or link was set above.
        if(descriptionEmpty) {
            ah.emptyContainer.setVisibility(View.VISIBLE);
        }

        setupBio(ah);

        addAboutView(aboutView);
        aboutView.invalidate();

        // Runs last because it reads artistData.events and, in single-event mode, the event field,
        // both set by now.
        populateEvents();

        updateMinimumHeight();

    }

    /**
     * Called when a row is bound and again from the alarm dialog callback, so the label always
     * reflects the alert stored for that event id.
     */
    protected final void updateAlertLabel(final TextView alertText, long eventId) {

        EventAlert alert = EventAlert.load(eventId);
        // A cancelled alert can still come back from the model cache, flagged as removed.
        if (alert != null && !alert.isRemoved) {
            alertText.setTextColor(getResources().getColor(AppResources.ColorRes.profile_main_gradient_start));
            alertText.setText(getString(AppResources.StringRes.artist_alert_is_set));
        } else {
            alertText.setTextColor(Color.parseColor("#4f4f4f"));
            alertText.setText(getString(AppResources.StringRes.artist_set_alert));
        }
    }

    /**
     * Both states start from the same blank button drawable. A scheduled event is multiplied gray;
     * an unscheduled one takes the type color through SRC_ATOP when a color exists and coloring is
     * enabled, and otherwise the default color through MULTIPLY. The result becomes the view's
     * background.
     */
    private void updateScheduleButton(View view, ScheduledEvent se) {
        Drawable d;

        if (se.isScheduled) {
            d = getResources().getDrawable(AppResources.DrawableRes.prim_btn_blank);
            d.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            d = getResources().getDrawable(AppResources.DrawableRes.prim_btn_blank);
            // Check that Event Type color exists for event and that it is enabled
            if (eventTypeColor != null && !eventTypeColor.isEmpty() && !AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_HIDE_EVENT_TYPE_COLORING))
                d.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            else
                d.setColorFilter(AppSettings.getInstance().getDefaultColor(), PorterDuff.Mode.MULTIPLY);
        }

        AppUtils.setViewBackground(view, d);
    }

    /**
     * This profile shows no sort buttons.
     */
    @Override
    public final boolean hasSortButtons() {
        return false;
    }
}
