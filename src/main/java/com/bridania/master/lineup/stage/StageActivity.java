/*
 * Hosts a stage profile screen and handles the actions its fragment requests. createFragment reads
 * the stage id and optional event-type filter from the launching intent, loads the Stage model and
 * builds a StageFragment with the same filter. The fragment then calls back through StageListener
 * to open event details, a map or a ticket page. The filter fields are stored here so that
 * openDetail can pass them on to artist details.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridania.master.config.GlobalConfig;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.web.WebActivity;
import com.crashlytics.android.Crashlytics;

public class StageActivity extends ProfileActivity implements StageFragment.StageListener {

    protected long stageId;
    private long[] eventTypeFilterIds;
    private String eventFilterType;

    @Override
    public final ProfileFragment createFragment() {
        Bundle extras = getIntent().getExtras();
        // The stage id is required and is unboxed from Long. The two filter extras are optional
        // and are null when the launcher did not set them, as StageListAdapter does when it has no
        // filter.
        stageId = (Long) BundleHelper.getRequired("StageId", extras);
        eventTypeFilterIds = extras.getLongArray("event_type_filter_ids");
        eventFilterType = extras.getString("event_filter_type");

        Crashlytics.log("Stage Id: " + stageId);

        StageFragment fragment = null;

        try {
            // Any failure while loading the stage finishes the activity and returns null in place
            // of a fragment. The id is logged to Crashlytics first, so the log names the stage
            // that failed.
            Stage stage = (Stage) ModelCore.getInstance().loadModel(Model.ModelType.STAGE, stageId, true);
            fragment = StageFragment.newInstance(stage, eventTypeFilterIds, eventFilterType);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        return fragment;
    }

    @Override
    public final void openDetail(long artistId, long eventId) {
        // Tour-type festivals open the tour event screen. All other types open artist details for
        // that event and keep the current event-type filter.
        if (AppSettings.getAppConfig().getFestType() == GlobalConfig.FestType.FEST_TOUR) {
            startActivity(TourEventDetailActivity.newIntent(this, artistId, eventId));
        } else {
            startActivity(ArtistDetailActivity.intentForSpecificEventFiltered(this, artistId, eventId, eventTypeFilterIds, eventFilterType));
        }
    }

    @Override
    public final void openMap(String title, String address, Stage.Coordinates coordinates) {
        Intent intent = new Intent();
        boolean hasProfestMaps = false;

        // Finding a single ProFest map configuration is enough to choose the in-app map. Otherwise
        // the location is handed to an external app through a geo URI.
        for (MapConfiguration config : MapConfiguration.dao.getAll()) {
            if (MapConfiguration.MapType.fromTypeCode(config.typeKey) == MapConfiguration.MapType.ProFest) {
                hasProfestMaps = true;
                break;
            }
        }

        if (!hasProfestMaps) {
            if (!TextUtils.isEmpty(address)) {
                // When an address exists, it becomes the query, for example "geo:52.1,4.3?q=Main
                // St 1, Town". Without one, set coordinates are the query and the title is the
                // label: "geo:52.1,4.3?q=52.1,4.3(Main)". When neither is present, nothing is
                // opened.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates.latitude + "," + coordinates.longitude + "?q=" + address));
            } else if (coordinates.isSet()){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates.latitude + "," + coordinates.longitude + "?q=" + coordinates.latitude + "," + coordinates.longitude +"(" + title +")"));
            } else {
                return;
            }
        } else {
            if (coordinates.isSet()) {
                // The in-app map gets the model type "Stage" and the id, rather than raw
                // coordinates, and is asked to show that location.
                intent.setClass(this, MapTabActivity.class);
                intent.putExtra("ModelType", "Stage");
                intent.putExtra("ModelId", stageId);
                intent.putExtra("show_location", true);
            }
        }


        startActivity(intent);
    }

    @Override
    public void onClickTickets(String ticketUrl) {
        // The ticket URL is shown in the in-app web screen.
        Intent ticketTargetIntent = new Intent(this, WebActivity.class);
        ticketTargetIntent.putExtra("webview_url", ticketUrl);
        startActivity(ticketTargetIntent);
    }
}
