/*
 * Shows one artist's profile: a header image and name in a collapsing toolbar, upcoming events
 * loaded in the background and narrowed by an event-type filter, a description with a read-more
 * dialog, and a list of social links. newInstance stores the artist id and filter in arguments,
 * and onViewCreated reads them, loads the artist synchronously, and then wires the toolbar,
 * events, description and links. If the artist cannot be loaded, only the toolbar setup runs. An
 * app-bar offset listener switches the title, status bar colour and icon tints between the
 * expanded and collapsed states. It records the state in toolbarCollapsed, which onResume and
 * onPause use to retint the share and back icons.
 */
package com.bridania.master.lineup.artist;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.DescriptionDialogFragment;
import com.bridania.master.lineup.event.EventCollection;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.share.ShareHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TourPerformerDetailFragment extends BaseFragment
{
    /**
     * Built in onViewCreated from the arguments; EventClickListener and ViewAllClickListener read
     * its filterTypeIds and filterType, so their clicks depend on the view having been created.
     */
    LineupFilter eventFilter;
    protected final long artistId = -1;
    /**
     * Null until onViewCreated loads it, and it stays null when the id is -1 or the load throws;
     * onClickShare checks for this.
     */
    Artist artist;

    /**
     * Assigned in onCreateOptionsMenu; setShareActionView uses it without a null check, so the
     * menu must exist before the offset listener calls that method.
     */
    private MenuItem shareMenuItem;
    /**
     * Drawables tinted by the offset listener, onResume and onPause; shareIcon is the drawable of
     * the menu_share view inflated in onViewCreated, and backIcon is the back arrow set on the
     * toolbar.
     */
    private Drawable shareIcon, backIcon;
    /**
     * Set to true when the app bar reaches or nears full collapse, and back to false when it
     * expands past the toolbar height; onResume and onPause choose the icon tint from it.
     */
    private boolean toolbarCollapsed = false;

    /**
     * Writes the three values under the exact keys that onViewCreated reads back; the callers in
     * this package pass filterType.name() as the filter string.
     */
    public static TourPerformerDetailFragment newInstance(long artistId, long[] filterTypeIds, String eventFilter)
    {
       TourPerformerDetailFragment tourPerformerDetailFragment = new TourPerformerDetailFragment();
       Bundle args = new Bundle();
       args.putLong("OPEN_ARTIST_BY_ID", artistId);
       args.putLongArray("event_type_filter_ids", filterTypeIds);
       args.putString("event_filter_type", eventFilter);
       tourPerformerDetailFragment.setArguments(args);
       return tourPerformerDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(AppResources.LayoutIds.tour_performer_detail, container, false);
    }

    @Override
    public final boolean usesDefaultToolbar()
    {
        // Returns false because onViewCreated installs the layout's own toolbar as the support
        // action bar.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Window.setStatusBarColor exists only from API 21, so older devices skip this call and
        // the later status-bar updates.
        if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setTitle("");
        setHasOptionsMenu(true);
        // Bundle.getLong returns 0 for a missing key, so only an explicit -1 skips the load below.
        long artistId = getArguments().getLong("OPEN_ARTIST_BY_ID");

        long[] filterTypeIds = getArguments().getLongArray("event_type_filter_ids");
        String itemToFilter = getArguments().getString("event_filter_type");
        eventFilter = new LineupFilter(filterTypeIds, itemToFilter);

        if (artistId != -1)
        {
            try
            {
                // A synchronous load on the calling thread; any exception leaves artist null, and
                // the method then returns after the toolbar setup.
                artist = (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST, artistId, true);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                // Reset to -1, the same "no artist" id.
                artistId = -1;
            }
        }

        // Inflated with no parent; its drawable becomes shareIcon, and the same view is
        // reinstalled as the share action view whenever the collapse state changes.
        ImageView menuShareIcon = (ImageView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources.LayoutIds.menu_share, null);
        shareIcon = menuShareIcon.getDrawable();
        shareIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.white), PorterDuff.Mode.SRC_ATOP);

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(AppResources.IdRes.profile_collapsing_toolbar);

        ImageView performerImage = (ImageView) view.findViewById(AppResources.IdRes.performer_header_image);
        FestTextView artistNameView = (FestTextView) view.findViewById(AppResources.IdRes.performer_name);
        LinearLayout upcomingDatesHolder = (LinearLayout) view.findViewById(AppResources.IdRes.upcoming_dates_layout);
        LinearLayout descriptionLayout = (LinearLayout) view.findViewById(AppResources.IdRes.tour_detail_description);
        LinearLayout socialLayout = (LinearLayout) view.findViewById(AppResources.IdRes.tour_social_layout);

        Toolbar toolbar = (Toolbar) view.findViewById(AppResources.IdRes.profile_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // After setSupportActionBar, this returns the wrapper for the toolbar set just above; the
        // null check guards the up arrow setup.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Starts white to show against the header image; the offset listener switches it to the
        // nav bar text colour when the bar collapses.
        backIcon = getResources().getDrawable(AppResources.DrawableRes.ic_action_arrow_back);
        backIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.white), PorterDuff.Mode.SRC_ATOP);

        toolbar.setNavigationIcon(backIcon);

        // A single-space title, together with a transparent expanded colour, keeps the name hidden
        // while expanded; the offset listener sets the real name only at full collapse.
        collapsingToolbar.setTitle(" ");
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(AppResources.ColorRes.nav_bar_text_color));
        collapsingToolbar.setExpandedTitleGravity(Gravity.TOP);
        // The scrims stay enabled but transparent, so collapsing never paints over the toolbar;
        // the toolbar background is instead set directly by the offset listener.
        collapsingToolbar.setScrimsShown(true, true);
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setScrimAnimationDuration(250);
        collapsingToolbar.setScrimVisibleHeightTrigger(0);

        // Fades the toolbar background from the nav bar colour to transparent over 250 ms; it runs
        // only when the bar expands again past the toolbar height.
        ObjectAnimator backgroundAnimation = ObjectAnimator.ofObject(toolbar, "backgroundColor", new ArgbEvaluator(), getResources().getColor(AppResources.ColorRes.nav_bar_background_color), Color.TRANSPARENT);
        backgroundAnimation.setDuration(250);
        backgroundAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                if (Build.VERSION.SDK_INT >= 21)
                {
                    // Fades the status bar in step with the toolbar: fraction 0 gives alpha 255,
                    // and fraction 0.5 gives 127 because the cast truncates 127.5.
                    int alpha = (int) (255 * (1f - animation.getAnimatedFraction()));
                    int darkerColor = android.support.v4.graphics.ColorUtils.setAlphaComponent(getResources().getColor(AppResources.ColorRes.nav_bar_background_color), alpha);
                    getActivity().getWindow().setStatusBarColor(darkerColor);
                }
            }
        });

        // Without an artist, none of the code below runs: no offset listener, event load,
        // description or social links.
        if (artist == null)
        {
            return;
        }

        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(AppResources.IdRes.app_bar_layout);
        // The anonymous listener keeps its own collapsed flag, separate from the fragment's
        // toolbarCollapsed, and reads the scroll range lazily.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            int totalScrollRange = -1;
            boolean collapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                int toolbarHeight = toolbar.getHeight();

                // The scroll range is known only after layout, so it is captured on the first
                // offset callback, and the back icon is re-tinted white at that moment.
                if (totalScrollRange == -1)
                {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                    backIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.white), PorterDuff.Mode.SRC_ATOP);
                }

                if (!collapsed)
                {
                    // verticalOffset runs from 0 (expanded) down to -totalScrollRange; with a
                    // range of 500, an offset of -495 gives 5 < 10, so icons switch to the
                    // collapsed tint just before full collapse.
                    if (totalScrollRange + verticalOffset < 10)
                    {
                        if (Build.VERSION.SDK_INT >= 21)
                        {
                            getActivity().getWindow().setStatusBarColor(getResources().getColor(AppResources.ColorRes.nav_bar_background_color));
                        }

                        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
                        shareIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        backIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        toolbar.setNavigationIcon(backIcon);
                        setShareActionView(menuShareIcon);

                        toolbarCollapsed = true;
                    }
                }

                // Only at exact full collapse (range + offset == 0) does the real name appear and
                // the toolbar get a solid background; collapsed then blocks this branch from
                // repeating.
                if (!collapsed && totalScrollRange + verticalOffset == 0)
                {
                    collapsingToolbar.setTitle(artist.getName());
                    collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(AppResources.ColorRes.nav_bar_text_color));
                    toolbar.setBackgroundColor(getResources().getColor(AppResources.ColorRes.nav_bar_background_color));
                    collapsed = true;
                    toolbarCollapsed = true;
                }
                else if (toolbarCollapsed && totalScrollRange + verticalOffset > toolbarHeight)
                {
                    collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
                    collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);
                    backgroundAnimation.start();
                    toolbar.setNavigationIcon(backIcon);

                    // Animates 0 to 1 over 250 ms; each frame tints both icons white with that
                    // fraction as alpha through colorWithAlpha, and the frame at exactly 0 clears
                    // their filters instead.
                    ValueAnimator iconColorAnim = ObjectAnimator.ofFloat(new float[]{0, 1});
                    iconColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation)
                        {
                            final float offset = (float) animation.getAnimatedValue();
                            int color = colorWithAlpha(offset);
                            shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            backIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                            if (offset == 0)
                            {
                                shareIcon.setColorFilter(null);
                                backIcon.setColorFilter(null);
                            }
                        }
                    });

                    iconColorAnim.setDuration(250);
                    iconColorAnim.start();

                    setShareActionView(menuShareIcon);

                    collapsed = false;
                    toolbarCollapsed = false;
                }
            }
        });

        // The screen name is a formatted string with the artist's name inserted.
        AnalyticsTracker.trackScreen(getContext(), getString(AppResources.StringRes.analytics_screen_tour_performer_detail, artist.getName()));

        // Shows the default header background until the artist image loads, and keeps it if the
        // image cannot be loaded.
        ImageLoader.loadImageWithPlaceholder(getActivity(), artist.imageUrl, performerImage, AppResources.DrawableRes.profile_default_header_bg);

        // main info
        artistNameView.setText(artist.getName());

        // upcoming dates
        RecyclerView upcomingEventsRecycler = (RecyclerView) upcomingDatesHolder.findViewById(AppResources.IdRes.upcoming_events_recycler_view);
        TextView noUpcomingEventsView = (TextView) upcomingDatesHolder.findViewById(AppResources.IdRes.no_upcoming_events);
        final FestButton viewAllButton = (FestButton) upcomingDatesHolder.findViewById(AppResources.IdRes.performer_detail_view_all);

        // An effectively-final copy for the lambda.
        final long loadedArtistId = artistId;

        // Runs the query on the io scheduler and delivers the result on the main thread to
        // TourPerformerDetailCallback, which receives the empty-state view, the view-all button
        // and the recycler.
        io.reactivex.Observable.fromCallable(() -> {
            // Starts empty, so an exception inside the try still emits an empty collection rather
            // than an error.
            EventCollection events = new EventCollection();

            try
            {
                // Each upcoming event is loaded one at a time only to read its type id for the
                // filter; when the filter is off, every id is kept.
                List<Long> eventIds = ModelQueries.getUpcomingEventIdsForArtist(DatabaseProvider.getActiveAppDatabase(), loadedArtistId);
                List<Long> filteredEventIds = new ArrayList<>();
                Database activeAppDatabase = DatabaseProvider.getActiveAppDatabase();

                for (long id : eventIds)
                {
                    Event event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, id, true);

                    if (eventFilter.isFiltering())
                    {
                        if (eventFilter.matches(event.getEventTypeId()))
                        {
                            filteredEventIds.add(id);
                        }
                    }
                    else
                    {
                        filteredEventIds.add(id);
                    }

                }
                // The kept ids are loaded again as a collection from the active database, and that
                // result replaces the empty default.
                events = EventCollection.loadEvents(filteredEventIds, activeAppDatabase);
                Collections.sort(events.events, new Comparator<Event>()
                {
                    @Override
                    public int compare(Event event_0, Event event_1)
                    {
                        // Orders the events ascending by start time, earliest first.
                        return (int) (event_0.getStartTime() - event_1.getStartTime());
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return events;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new TourPerformerDetailCallback(this, artistId, noUpcomingEventsView, viewAllButton, upcomingEventsRecycler));

        // read more about
        String artistDescription = artist.description;
        TextView artistDescriptionTextView = (TextView) descriptionLayout.findViewById(AppResources.IdRes.tour_detail_description_body);
        final FestButton readMoreButton = (FestButton) descriptionLayout.findViewById(AppResources.IdRes.performer_detail_read_more);

        // A null or empty description hides the whole description section, and the listener and
        // link handling below are not set up.
        if ((artistDescription != null) && (!artistDescription.isEmpty()))
        {
            //strip every tag except links so only those stay in the text
            artistDescriptionTextView.setText(Html.fromHtml(artistDescription.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")));
            artistDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance()); //Make links work

            // Attached after setText so it sees the text once it is laid out; it receives the raw
            // description and the read-more button.
            artistDescriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new DescriptionLayoutListener(this, artistDescriptionTextView, artistDescription, readMoreButton));
        }
        else
        {
            descriptionLayout.setVisibility(View.GONE);
        }

        // Set even when the section is hidden; the dialog gets the original description, not the
        // tag-stripped text.
        readMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                DescriptionDialogFragment descriptionDialogFragment = DescriptionDialogFragment.newInstance(artist.getName(), artist.description);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The dialog's transaction goes onto the back stack, so Back pops it.
                fragmentTransaction.addToBackStack(null);
                descriptionDialogFragment.show(fragmentTransaction, DescriptionDialogFragment.TAG);
            }
        });

        // social links
        addSocialLinks(socialLayout, artist);
    }

    /**
     * Returns white with the given fraction as alpha: 0.5 gives round(127.5) = 128, so the result
     * is 0x80FFFFFF; 0 is fully transparent and 1 is opaque.
     */
    public static int colorWithAlpha(float alpha)
    {
        int alphaInt = Math.round(Color.alpha(Color.WHITE) * alpha);
        return Color.argb(alphaInt, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
    }

    /**
     * Adds one row per available link in a fixed order: website, SoundCloud, Spotify, Facebook,
     * Instagram, Twitter, YouTube; the order does not follow the has-checks above.
     */
    private void addSocialLinks(LinearLayout socialLayout, Artist artist)
    {
        boolean isFacebookEnabled = artist.hasFacebook();
        boolean isInstagramEnabled = artist.hasInstagram();
        boolean isSoundcloudEnabled = artist.hasSoundcloud();
        boolean isTwitterEnabled = artist.hasTwitter();
        boolean isSpotifyEnabled = artist.hasSpotify();
        boolean isWebsiteEnabled = artist.hasWebsite();
        boolean isYoutubeEnabled = artist.hasYoutube();

        // make sure at least one link will be added to the social links layout
        if (isFacebookEnabled || isInstagramEnabled || isSoundcloudEnabled || isTwitterEnabled || isSpotifyEnabled || isWebsiteEnabled || isYoutubeEnabled)
        {
            LinearLayout socialLinksLayout = (LinearLayout) socialLayout.findViewById(AppResources.IdRes.social_links_layout);
            List<LinearLayout> socialLinks = new ArrayList<>();

            if (isWebsiteEnabled)
            {
                // The last argument picks the handler: SoundCloud and Spotify open the audio
                // player, and every other link opens the in-app web view.
                socialLinks.add(createSocialLink(AppResources.DrawableRes.website_ic, getString(AppResources.StringRes.artist_detail_about_website), artist.websiteUrl, false));
            }
            if (isSoundcloudEnabled)
            {
                socialLinks.add(createSocialLink(AppResources.DrawableRes.soundcloud_ic, getString(AppResources.StringRes.soundcloud), artist.soundcloudUrl, true));
            }
            if (isSpotifyEnabled)
            {
                socialLinks.add(createSocialLink(AppResources.DrawableRes.spotify_ic, getString(AppResources.StringRes.spotify), artist.spotifyUrl, true));
            }
            if (isFacebookEnabled)
            {
                socialLinks.add(createSocialLink(AppResources.DrawableRes.facebook_ic, getString(AppResources.StringRes.facebook), artist.facebookUrl, false));
            }
            if (isInstagramEnabled)
            {
                socialLinks.add(createSocialLink(AppResources.DrawableRes.instagram_ic, getString(AppResources.StringRes.instagram), artist.instagramUrl, false));
            }
            if (isTwitterEnabled)
            {
                // Twitter and YouTube URLs are built from a stored handle and video id; the other
                // links use the artist's stored URL as is.
                socialLinks.add(createSocialLink(AppResources.DrawableRes.twitter_ic, getString(AppResources.StringRes.twitter), "https://www.twitter.com/" + artist.twitterHandle, false));
            }
            if (isYoutubeEnabled)
            {
                socialLinks.add(createSocialLink(AppResources.DrawableRes.youtube_ic, getString(AppResources.StringRes.watch_youtube), "http://www.youtube.com/watch?v=" + artist.youtubeVideoId, false));
            }

            for (int i = 0; i < socialLinks.size(); i++)
            {
                socialLinksLayout.addView(socialLinks.get(i));

                float density = getResources().getDisplayMetrics().density;
                // A 1 dp separator converted to pixels: density 2.0 gives 2 px, while density 0.75
                // truncates to 0 px.
                int viewHeight = (int) (1 * density);

                // Separators go only between rows, so three links get two lines and a single link
                // gets none.
                if (i < socialLinks.size() - 1)
                {
                    View line = new View(getContext());
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
                    line.setLayoutParams(layoutParams);
                    line.setBackgroundColor(Color.parseColor("#eeeeee"));
                    socialLinksLayout.addView(line);
                }
            }
        }
        else
        {
            socialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one tappable row; on click it logs analytics and then opens either the web view with
     * the URL, or the audio player when isStream is true.
     */
    private LinearLayout createSocialLink(int iconResId, String buttonText, String action, boolean isStream)
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflating with a null root means the item's root layout attributes are not applied as
        // layout params when it is added to the list.
        LinearLayout layout = (LinearLayout) inflater.inflate(AppResources.LayoutIds.social_link_item, null, false);
        FestImageView icon = (FestImageView) layout.findViewById(AppResources.IdRes.social_icon);
        TextView text = (TextView) layout.findViewById(AppResources.IdRes.social_text);

        icon.setImageResource(iconResId);
        text.setText(buttonText);

        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AnalyticsTracker.trackEventWithValue(
                        getContext(),
                        getString(AppResources.StringRes.analytics_category_artist_detail),
                        artist.getName(),
                        buttonText,
                        artist.getId()
                );

                if (!isStream)
                {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("webview_url", action);
                    startActivity(intent);
                }
                else
                {
                    // The stream type is chosen by comparing the display text with the Spotify
                    // label: 0 for Spotify, and 1 for any other stream, which here is only
                    // SoundCloud.
                    boolean isSpotify = buttonText.equals(getString(AppResources.StringRes.spotify));
                    int type = isSpotify ? 0 : 1;

                    Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                    Bundle extras = new Bundle();
                    extras.putInt("type", type);
                    extras.putString("data", action);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
        });

        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the share menu and installs a white-tinted share view; this view is a separate
        // inflation from the one kept in onViewCreated.
        inflater.inflate(AppResources.MenuRes.share_menu, menu);

        shareMenuItem = menu.findItem(AppResources.IdRes.menu_share);

        ImageView menuShareIcon = (ImageView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources.LayoutIds.menu_share, null);
        menuShareIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.white), PorterDuff.Mode.SRC_ATOP);
        setShareActionView(menuShareIcon);
    }

    /**
     * A custom action view takes its own clicks instead of going through onOptionsItemSelected, so
     * each newly installed view gets its own click listener.
     */
    private void setShareActionView(ImageView menuShareIcon)
    {
        shareMenuItem.setActionView(menuShareIcon);
        shareMenuItem.getActionView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onClickShare();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal;

        // Share is handled here as well, for the case where the item is selected as a plain menu
        // entry.
        if (item.getItemId() == AppResources.IdRes.menu_share)
        {
            onClickShare();
            retVal = true;
        }
        else
        {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    private void onClickShare()
    {
        // The share menu exists even when the artist failed to load, so without this check a tap
        // would dereference null.
        if (artist == null)
        {
            return;
        }

        AnalyticsTracker.trackEventWithValue(
                getContext(),
                getString(AppResources.StringRes.analytics_category_artist_sharing),
                getString(AppResources.StringRes.analytics_action_click),
                artist.getName(),
                artist.getId()
        );

        ShareHelper shareHelper = new ShareHelper(getActivity());
        shareHelper.shareItem(artist);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reapplies the tint that matches the saved collapse state, undoing the change onPause may
        // have made.
        if (toolbarCollapsed)
        {
            shareIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            backIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            shareIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.white), PorterDuff.Mode.SRC_ATOP);
            backIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // While expanded, the icons switch to the nav bar text colour on pause; onResume sets them
        // back to white.
        if (!toolbarCollapsed)
        {
            shareIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            backIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
