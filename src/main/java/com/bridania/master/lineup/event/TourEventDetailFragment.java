/*
 * Shows one tour event's detail screen. newInstance packs the artist id, the event id and an
 * event-type filter into the arguments, and onViewCreated reads them back, loads the event (and
 * the artist when an artist id is set) from ModelCore, then fills the title, date and time, stage,
 * alert, description, participant grid and tickets sections. The loaded event stays in a field
 * that the click listeners, the share menu and the alert refresh all read later. The filter is
 * rebuilt from the arguments and passed on whenever a participant opens its performer page.
 * updateAlertButton runs once during setup and again from the alarm dialog callback, so the button
 * reflects the stored alert state.
 */
package com.bridania.master.lineup.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.alarm.AlarmScheduler;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.DescriptionDialogFragment;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.share.ShareHelper;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;

import java.util.List;

public class TourEventDetailFragment extends BaseFragment
{

    public static final String CLASS_NAME = TourEventDetailFragment.class.getSimpleName();

    private LineupFilter filter;
    protected Artist artist;
    protected Event event;
    /**
     * Sentinel for "no id given". Both id fields start at this value, and each is reset to it when
     * its model load throws.
     */
    protected final long defaultId = -1;
    protected long artistId = -1, eventId = -1;
    /**
     * Set true only after an event load in onViewCreated returns non-null.
     */
    protected boolean loaded;

    /**
     * The keys written here must match the ones onViewCreated reads back. The filter ids and type
     * are stored as given and turned into a LineupFilter when the view is created.
     */
    public static TourEventDetailFragment newInstance(long artistId, long specificEventId, long[] eventTypeFilterIds, String eventTypeFilterType){
        TourEventDetailFragment tourEventDetailFragment = new TourEventDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("OPEN_ARTIST_BY_ID", artistId);
        arguments.putLong("SHOW_SPECIFIC_EVENT", specificEventId);
        arguments.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        arguments.putString("event_filter_type", eventTypeFilterType);
        tourEventDetailFragment.setArguments(arguments);

        return tourEventDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.tour_event_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar title is emptied because the event title is shown in the event_name view
        // below.
        setToolbarTitle("");

        // Enables the share menu. It is turned off again if no event can be loaded, because
        // onClickShare reads the event.
        setHasOptionsMenu(true);

        // Bundle.getLong returns 0 when a key is absent. newInstance always writes both keys, so
        // the -1 sentinel survives only for fragments built through it.
        artistId = getArguments().getLong("OPEN_ARTIST_BY_ID");
        eventId = getArguments().getLong("SHOW_SPECIFIC_EVENT");
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventTypeFilterType = getArguments().getString("event_filter_type");
        filter = new LineupFilter(eventTypeFilterIds, eventTypeFilterType);

        FestTextView eventName = (FestTextView)view.findViewById(AppResources.IdRes.event_name);
        TextView dayTV = (TextView)view.findViewById(AppResources.IdRes.event_start_time);
        TextView stageLocationTV = (TextView)view.findViewById(AppResources.IdRes.event_stage);
        TextView setAlertBtnText = (TextView)view.findViewById(AppResources.IdRes.event_alert);
        final FestButton setAlertBtn = (FestButton)view.findViewById(AppResources.IdRes.event_detail_set_alert);
        FestButton directionsButton = (FestButton)view.findViewById(AppResources.IdRes.event_detail_get_directions);
        LinearLayout alertDescriptionLayout = (LinearLayout)view.findViewById(AppResources.IdRes.alert_layout);

        LinearLayout showInfoLayout = (LinearLayout)view.findViewById(AppResources.IdRes.tour_detail_description);
        final TextView showInfoTV = (TextView)view.findViewById(AppResources.IdRes.tour_detail_description_body);

        LinearLayout participantGrid = (LinearLayout)view.findViewById(AppResources.IdRes.participants_grid_view);

        RelativeLayout ticketsLayout = (RelativeLayout)view.findViewById(AppResources.IdRes.tour_detail_tickets_layout);
        LinearLayout ticketsButton = (LinearLayout) view.findViewById(AppResources.IdRes.tour_detail_tickets_button);
        final FestButton readMoreButton = (FestButton)view.findViewById(AppResources.IdRes.event_detail_read_more);

        // The fragment's own toolbar becomes the activity's action bar, so getSupportActionBar
        // returns a bar for it and the Up arrow appears on that toolbar.
        Toolbar toolbar = (Toolbar)view.findViewById(AppResources.IdRes.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ActionBar actionbar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        if(actionbar != null){
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // With an artist id, the event and the artist are both loaded, and the artist is later
        // handed to the alarm dialog. A throw resets artistId to the sentinel but keeps whatever
        // event was assigned before the throw.
        if(artistId != defaultId){
            try {
                event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, eventId, true);
                artist = (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST, artistId, true);
            } catch (Exception e){
                e.printStackTrace();
                artistId = defaultId;
            }

            // A null event disables the menu and leaves every other view in its inflated default
            // state.
            if(event == null){
                setHasOptionsMenu(false);
                return;
            }

            loaded = true;
        }

        // This block runs even after the artist block, so when both ids are set the event is
        // loaded a second time. Without an artist id, the artist field stays null when it is
        // passed to the alarm dialog.
        if(eventId != defaultId){
            try {
                event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, eventId, true);
            } catch (Exception e){
                e.printStackTrace();
                eventId = defaultId;
            }

            if(event == null){
                setHasOptionsMenu(false);
                return;
            }

            loaded = true;
        }

        // The screen name string is formatted with the event title.
        AnalyticsTracker.trackScreen(getContext(), getString(AppResources.StringRes.analytics_screen_tour_event_detail, event.getTitle()));

        // The alarm dialog reports the id of the event it scheduled. That id, not the fragment's
        // eventId field, is used to refresh the button text and background.
        setAlertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmScheduler alarmScheduler = new AlarmScheduler(getActivity());
                alarmScheduler.showAlarmDialog(event, artist, new AlarmScheduler.Callback() {
                    @Override
                    public void onAlarm(long alertEventId) {
                        AnalyticsTracker.trackEventWithValue(getContext(), getString(AppResources.StringRes.analytics_category_event_detail),
                                event.getTitle(), getString(AppResources.StringRes.analytics_label_set_alert), event.getId());
                        updateAlertButton(setAlertBtn, alertEventId);
                    }
                });
            }
        });

        // Sets the initial button state from any alert already stored for the argument event id.
        updateAlertButton(setAlertBtn, eventId);

        String day = AppUtils.getDayOfWeek(event.getStartTime());
        String date = AppUtils.getDate(event.getStartTime());

        // The time is shown in 12-hour form, lowercased, unless the 24-hour feature flag is on. In
        // both branches the global time-TBD setting replaces the time with "TBD".
        String time = "";

        if(!AppSettings.getConfig().getBoolean(AppResources.FeatureFlags.GP_24_HOUR_TIME_ENABLED)) {
            if(AppSettings.getDefault().isTimeTbd()) {
                time = "TBD";
            } else {
                time = AppUtils.getTime12Hour(event.getStartTime()).toLowerCase();
            }
        } else {
            if(AppSettings.getDefault().isTimeTbd()) {
                time = "TBD";
            } else {
                time = AppUtils.getTime24Hour(event.getStartTime());
            }
        }

        // Day, date and time are joined as "day, date · time", using a middle dot before the time.
        String dayText = day + ", " + date + " \u00b7 " + time;

        eventName.setText(event.getTitle());
        dayTV.setText(dayText);

        // Any failure while loading the stage is only logged, leaving the stage text and the
        // directions button as laid out.
        try{
            Stage stage = (Stage) ModelCore.getInstance().loadModel(Model.ModelType.STAGE, event.getStageId(), true);
            if(stage != null) {
                stageLocationTV.setText(stage.getName());
                final double lat = stage.latitude;
                final double lng = stage.longitude;

                // A latitude or longitude of exactly 0 counts as missing coordinates. INVISIBLE
                // hides the button but keeps its space in the layout.
                if(lat == 0 || lng == 0) {
                    directionsButton.setVisibility(View.INVISIBLE);
                } else {

                    directionsButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AnalyticsTracker.trackEventWithValue(getContext(), getString(AppResources.StringRes.analytics_category_event_detail),
                                    event.getTitle(), getString(AppResources.StringRes.analytics_label_get_directions), event.getId());

                            // The geo URI both centers on the point and queries it, with the stage
                            // name in parentheses as the label. For example, lat 40.5 and lng -3.2
                            // give geo:40.5,-3.2?q=40.5,-3.2(Name), which is opened by an app that
                            // handles ACTION_VIEW geo URIs.
                            Intent directionsIntent =
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng
                                                    + "(" + stage.getName()  + ")"));
                            startActivity(directionsIntent);
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Alert text appears only for events that have not started and that have non-empty
        // alertText. Otherwise the whole alert layout is removed from the layout flow.
        if (!isPastEvent(event.getStartTime()) && event.alertText != null && !event.alertText.isEmpty()) {
            setAlertBtnText.setText(event.alertText);
        } else {
            alertDescriptionLayout.setVisibility(View.GONE);
        }

        if(event.showInfo != null && !event.showInfo.isEmpty()) {
            // The regex strips every tag except <a> opening and closing tags, so links survive
            // Html.fromHtml and LinkMovementMethod makes them clickable. For example, <p>Hi <a
            // href=x>site</a></p> becomes Hi <a href=x>site</a>, while a tag such as <abbr> is
            // removed because "a" is not followed by ">" or whitespace.
            showInfoTV.setText(Html.fromHtml(event.showInfo.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)","")));
            showInfoTV.setMovementMethod(LinkMovementMethod.getInstance());
            // The line count is only known after layout, so truncation waits for the first global
            // layout and then unregisters the listener so it runs once.
            ViewTreeObserver vto = showInfoTV.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    showInfoTV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // With more than five lines, the text is kept up to the end of line index 4
                    // (the fifth line). It is then rebuilt from the same stripped HTML so link
                    // spans survive, cut three characters shorter and given "...". For example, if
                    // the fifth line ends at 240, the result is 237 characters plus the ellipsis.
                    // Read More is shown only in this case.
                    if(showInfoTV.getLineCount() > 5) {
                        int lineEndIndex = showInfoTV.getLayout().getLineEnd(4);

                        String newDescription = showInfoTV.getText().subSequence(0,lineEndIndex) + "";
                        showInfoTV.setText(newDescription);
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(Html.fromHtml(event.showInfo.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)","")).subSequence(0 , (newDescription.length() - 3)));
                        spannableStringBuilder.append("...");
                        showInfoTV.setText(spannableStringBuilder);
                        readMoreButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            showInfoLayout.setVisibility(View.GONE);
        }

        // Participants are laid out two per row. Each pass fills slot 1 with participant i and, if
        // one exists, slot 2 with participant i+1, then skips i ahead. With 5 participants, the
        // rows hold (0,1), (2,3) and (4), and the last row's second slot keeps its layout
        // defaults.
        List<Artist> participants = Event.Companion.getParticipants(DatabaseProvider.getActiveAppDatabase(), event);

        // The grid is shown only when the event is flagged as having participants and the database
        // query returns at least one.
        if(event.hasParticipants && participants.size() > 0) {
            for (int i = 0; i < participants.size(); i++) {
                LinearLayout row = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.participants_row, null, false);
                // This final local shadows the artist field, so each row's listener opens its own
                // participant and not the event's artist.
                final Artist artist = participants.get(i);
                LinearLayout participant1 = (LinearLayout) row.findViewById(AppResources.IdRes.participant_1);
                ImageView artistImage1 = (ImageView) row.findViewById(AppResources.IdRes.artist_image_1);
                FestTextView artistName1 = (FestTextView) row.findViewById(AppResources.IdRes.artist_name_1);
                ImageLoader.loadRoundedImage(getActivity(), artist.imageUrl, artistImage1, AppResources.DrawableRes.profile_default_header_bg);
                artistName1.setText(artist.getName());

                participant1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The filter ids and the filter type's enum name are forwarded so the
                        // performer page applies the same event-type filter.
                        Intent intent = TourPerformerDetailActivity.intentForArtistFiltered(
                                getActivity(), artist.getId(),
                                filter.eventTypeIds,
                                filter.filterType.name());
                        startActivity(intent);
                    }
                });

                if (i + 1 < participants.size()) {
                    final Artist artist2 = participants.get(i + 1);
                    LinearLayout participant2 = (LinearLayout) row.findViewById(AppResources.IdRes.participant_2);
                    ImageView artistImage2 = (ImageView) row.findViewById(AppResources.IdRes.artist_image_2);
                    FestTextView artistName2 = (FestTextView) row.findViewById(AppResources.IdRes.artist_name_2);
                    ImageLoader.loadRoundedImage(getActivity(), artist2.imageUrl, artistImage2, AppResources.DrawableRes.profile_default_header_bg);
                    artistName2.setText(artist2.getName());

                    participant2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = TourPerformerDetailActivity.intentForArtistFiltered(
                                    getActivity(), artist2.getId(),
                                    filter.eventTypeIds,
                                    filter.filterType.name());
                            startActivity(intent);
                        }
                    });

                    i++;
                }

                participantGrid.addView(row);
            }
        } else {
            participantGrid.setVisibility(View.GONE);
        }

        // Tickets are offered only for events that have not started and that have a non-empty
        // ticket URL. The click logs analytics and opens the URL in WebActivity under the
        // get-tickets title.
        if (!isPastEvent(event.getStartTime()) && event.ticketUrl != null && !event.ticketUrl.isEmpty()) {
            ticketsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getResources().getString(AppResources.StringRes.get_tickets_text);

                    AnalyticsTracker.trackEventWithLabel(v.getContext(),
                            v.getContext().getString(AppResources.StringRes.analytics_category_buy_tickets),
                            v.getContext().getString(AppResources.StringRes.analytics_action_click), event.getTitle());

                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("title_string", title);
                    intent.putExtra("webview_url", event.ticketUrl);

                    v.getContext().startActivity(intent);
                }
            });
        } else {
            ticketsLayout.setVisibility(View.GONE);
        }

        // Read More stays hidden unless the layout listener shows it. The dialog receives the
        // full, untruncated showInfo, and the transaction goes on the back stack so Back dismisses
        // the dialog.
        readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                DescriptionDialogFragment descriptionDialogFragment = DescriptionDialogFragment.newInstance(event.getTitle(), event.showInfo);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack(null);
                descriptionDialogFragment.show(transaction, DescriptionDialogFragment.TAG);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share item is added after any items contributed by super.
        inflater.inflate(AppResources.MenuRes.share_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here. Every other item, including Up, goes to super.
        if (item.getItemId() == AppResources.IdRes.menu_share) {
            onClickShare();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true once festival time in seconds is past the start, so startTime must be in
     * seconds too. An event starting exactly now still counts as upcoming.
     */
    private static boolean isPastEvent(long startTime) {
        return TimeUtils.festivalTimeSeconds() > startTime;
    }

    /**
     * Relies on a loaded event. The menu is disabled whenever onViewCreated found no event.
     */
    private void onClickShare() {
        AnalyticsTracker.trackEventWithValue(getContext(), getString(AppResources.StringRes.analytics_category_event_sharing),
                getString(AppResources.StringRes.analytics_action_click), event.getTitle(), event.getId());

        ShareHelper shareHelper = new ShareHelper(getActivity());
        shareHelper.shareItem(event);
    }

    @Override
    public final boolean isMultiPane() {
        return false;
    }

    /**
     * Picks the text and background from the stored alert for the given id. A missing alert and a
     * removed alert both show the set-alert state.
     */
    protected final void updateAlertButton(TextView setAlertBtn, long eventId){
        EventAlert alert = EventAlert.load(eventId);
        // A cancelled alert can still come back from the model cache, flagged as removed.
        if (alert != null && !alert.isRemoved) {
            setAlertBtn.setText(getString(AppResources.StringRes.tour_alert_is_set));
            setAlertBtn.setBackgroundResource(AppResources.DrawableRes.rectangle_alert_set);
        } else {
            setAlertBtn.setText(getString(AppResources.StringRes.tour_set_alert));
            setAlertBtn.setBackgroundResource(AppResources.DrawableRes.rectangle_selector);
        }
    }
}
