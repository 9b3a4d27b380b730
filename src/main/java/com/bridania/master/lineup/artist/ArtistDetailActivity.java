/*
 * Hosts the artist detail fragment and turns its click events into navigation. createFragment
 * reads the intent extras written by the static intent builders, builds the fragment and keeps a
 * LineupFilter for later navigation. Most clicks open WebActivity, AudioPlayerActivity or an
 * external viewer. Stage clicks go to a geo intent, the in-app map or the stage screen, depending
 * on a feature flag and the configured maps. Review clicks depend on whether the event has
 * started.
 */
package com.bridania.master.lineup.artist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bridania.master.ActivityRouter;
import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Address;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.web.WebActivity;

public class ArtistDetailActivity extends ProfileActivity implements ArtistDetailFragment.ArtistDetailListener
{

    private static final String TAG = ArtistDetailActivity.class.getSimpleName();
    /**
     * Assigned in createFragment; the stage and multi-artist handlers read filterType.name() from
     * it, so they rely on createFragment having run first.
     */
    private LineupFilter filter;

    @Override
    public final ProfileFragment createFragment() {
        Bundle bundle = this.getIntent().getExtras();

        // Missing ids default to -1, and missing filter extras come back as null from the Bundle
        // getters.
        long artistId = BundleHelper.getOrDefault("OPEN_ARTIST_BY_ID", Long.valueOf(-1L), bundle);
        long eventId = BundleHelper.getOrDefault("SHOW_SPECIFIC_EVENT", Long.valueOf(-1L), bundle);
        long[] filterIds = bundle.getLongArray("event_type_filter_ids");
        String filterType = bundle.getString("event_filter_type");

        filter = new LineupFilter(filterIds, filterType);


        return ArtistDetailFragment.newInstance(artistId, eventId, filterIds, filterType);
    }

    /**
     * Each builder writes the same extra keys that createFragment reads; extras a builder leaves
     * out fall back to the defaults there.
     */
    public static Intent intentForArtist(Context context, long artistId) {
        Intent intent = new Intent(context, ActivityRouter.getArtistDetailActivity(context));
        intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
        return intent;
    }

    public static Intent intentForArtistFiltered(Context context, long artistId, long[] filterIds, String filterType) {
        Intent intent = new Intent(context, ActivityRouter.getArtistDetailActivity(context));
        intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
        intent.putExtra("event_type_filter_ids", filterIds);
        intent.putExtra("event_filter_type", filterType);
        return intent;
    }

    public static Intent intentForSpecificEvent(Context context, long artistId, long eventId) {
        Intent intent = new Intent(context, ActivityRouter.getArtistDetailActivity(context));
        intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
        intent.putExtra("SHOW_SPECIFIC_EVENT", eventId);
        return intent;
    }

    public static Intent intentForSpecificEventFiltered(Context context, long artistId, long eventId, long[] filterIds, String filterType) {
        Intent intent = new Intent(context, ActivityRouter.getArtistDetailActivity(context));
        intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
        intent.putExtra("SHOW_SPECIFIC_EVENT", eventId);
        intent.putExtra("event_type_filter_ids", filterIds);
        intent.putExtra("event_filter_type", filterType);

        return intent;
    }

    /**
     * With the map flag off, this opens the stage screen with the current filter. With it on, it
     * resolves the stage's address and coordinates and opens either an external geo view or the
     * in-app map.
     */
    @Override
    public final void onClickStage(long stageId) {
        Intent intent = null;

        if (AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_DETAIL_LOCATION_TO_MAP)) {

            try {

                // Starts as an empty Intent; it only becomes launchable once an action or a
                // component is set, which the check at the end relies on.
                intent = new Intent();
                Stage stage = (Stage) ModelCore.getInstance().loadModel(Model.ModelType.STAGE, stageId, true);

                Address address = ModelQueries.getStageAddress(DatabaseProvider.getActiveAppDatabase(), stage.getId());

                // With no address the intent stays empty and nothing is started.
                if (address != null) {

                    String addString = address.getStreetAddress() + ", " + address.getCityLine();

                    Stage.Coordinates coords = stage.coordinatesFor(address);

                    boolean hasProFestMap = false;

                    // Any configured map of the ProFest type switches to the in-app map instead of
                    // an external geo view.
                    for (MapConfiguration mapConfig : MapConfiguration.dao.getAll()) {

                        MapConfiguration.MapType type = MapConfiguration.MapType.fromTypeCode(mapConfig.typeKey);
                        if (type ==  MapConfiguration.MapType.ProFest) {
                            hasProFestMap = true;
                            break;
                        }
                    }

                    if (!hasProFestMap) {

                        if (!TextUtils.isEmpty(address.getStreetAddress()) || !TextUtils.isEmpty(address.getCityLine())) {
                            // When the address has text, the geo URI centres on the coordinates
                            // and searches the encoded "street, city" string.
                            Uri geoUri = Uri.parse("geo:" + coords.latitude + "," + coords.longitude + "?q=" + Uri.encode(addString));
                            intent = new Intent(android.content.Intent.ACTION_VIEW, geoUri);
                        } else if (coords.isSet()) {
                            // With no address text, the query is the coordinates with the stage
                            // name in parentheses as a label.
                            Uri intentUri = Uri.parse("geo:" + coords.latitude + "," + coords.longitude + "?q=" + coords.latitude + "," + coords.longitude + "(" + stage.getName() + ")");
                            intent = new Intent(android.content.Intent.ACTION_VIEW, intentUri);
                        } else {
                            return;
                        }
                    } else {

                        // The in-app map is used only when coordinates are set; otherwise the
                        // intent stays empty and the click does nothing.
                        if (coords.isSet()) {
                            intent.setClass(this, MapTabActivity.class);
                            intent.putExtra("ModelType", "Stage");
                            intent.putExtra("ModelId", stage.getId());
                            intent.putExtra("show_location", true);
                            intent.putExtra("disable_main_menu", true);
                        }
                    }
                }
            } catch (Exception e) {
                // Any load or lookup failure drops the navigation entirely.
                intent = null;
                e.printStackTrace();
            }
        } else {
            intent = new Intent(this, StageActivity.class);
            intent.putExtra("StageId", stageId);

            intent.putExtra("event_type_filter_ids", filter.filterIds);
            intent.putExtra("event_filter_type",  filter.filterType.name());
        }
        // Skips the empty placeholder intent, which has neither an action nor a component.
        if (intent != null && (intent.getAction() != null || intent.getComponent() != null)) {
            startActivity(intent);
        }
    }

    @Override
    public final void onClickMultiArtist(long artistId) {
        startActivity(ParticipantsActivity.newIntent(this, artistId, filter.filterIds, filter.filterType.name()));
    }

    @Override
    public final void onClickReviews(long eventId) {
        Intent intent = new Intent(this, EventReviewActivity.class);
        intent.putExtra("event_id", eventId);
        startActivity(intent);
    }

    @Override
    public final void onClickSoundcloud(String soundcloud) {

        // AudioPlayerActivity tells the sources apart by "type": 1 here for a SoundCloud value, 0
        // for Spotify below, with the raw value under "data".
        Intent intent = new Intent(this, AudioPlayerActivity.class);

        Bundle bundle = new Bundle();

        bundle.putInt("type", 1);
        bundle.putString("data", soundcloud);

        intent.putExtras(bundle);

        startActivity(intent);

    }

    @Override
    public final void onClickSpotify(String artistId) {

        Intent intent = new Intent(this, AudioPlayerActivity.class);

        Bundle bundle = new Bundle();

        bundle.putInt("type", 0);
        bundle.putString("data", artistId);

        intent.putExtras(bundle);

        startActivity(intent);

    }

    @Override
    public final void onClickInstagram(String instagram) {
        // Instagram and Facebook links are opened in the in-app web view like any website.
        onClickWebsite(instagram);
    }

    @Override
    public void onClickVideo(String url) {

        // Sends the URL to whichever installed app handles ACTION_VIEW; startActivity throws if
        // none can.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public final void onClickWebsite(String website) {
        final Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", website);
        startActivity(intent);
    }

    @Override
    public void onClickFacebook(String facebook) {
        onClickWebsite(facebook);
    }

    @Override
    public final void onClickExternalLink(String externalLink) {
        final Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", externalLink);
        // Same as a website link, but with a fixed screen title from the string resources.
        intent.putExtra("title_string", getString((AppResources.StringRes.onboarding_register)));
        startActivity(intent);
    }

    @Override
    public void onClickWriteReview(long eventId) {

        Event event;
        try {
            // If the event can't be loaded, the click is silently ignored.
            event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, eventId, true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Before the start time gives -1 and a "come back later" message; at or after it gives 1
        // and the review dialog. Example: now 1000, start 1200 gives -1; now 1200 gives 1.
        int timeComparison = (TimeUtils.userTimeSeconds() < event.getStartTime()) ? -1 : 1;

        if(timeComparison < 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(AppResources.StringRes.artist_detail_come_back_review);
            alertDialog.setPositiveButton(getString(AppResources.StringRes.camera_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        } else {
            ReviewDialogFragment dialog = ReviewDialogFragment.newInstance(event);
            dialog.show(this.getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onClickTickets(String ticket) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", ticket);
        startActivity(intent);
    }

    @Override
    public final void onClickTwitter(String twitter) {

        // The value is treated as a handle and appended to the Twitter base URL.
        String url = "https://www.twitter.com/" + twitter;

        final Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onClickEventType(long eventTypeId) {

        Intent intent = EventTypeListActivity.newIntent(this, eventTypeId);
        startActivity(intent);
    }

}
