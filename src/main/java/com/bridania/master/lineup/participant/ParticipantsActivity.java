/*
 * Lists the artists of one event and passes the lineup filter it was started with on to the artist
 * screen. newIntent packs the event id and the filter's ids and type name into extras, and
 * onCreate reads them back under the same keys. onCreate then loads the event through ModelCore,
 * titles the screen with it and fills the list from the event's participants. A row tap hands the
 * artist, the event and the unchanged filter to ArtistDetailActivity.
 */
package com.bridania.master.lineup.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.ArtistListAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

/**
 * The artists taking part in one event. A row opens that artist for the event, keeping the lineup
 * filter the user came with.
 */
public class ParticipantsActivity extends BaseActivity {

    /**
     * filterIds and filterType may be null; they are stored as given and only used again when a
     * row is tapped.
     */
    public static Intent newIntent(Context context, long eventId, long[] filterIds, String filterType) {
        final Intent intent = new Intent(context, ParticipantsActivity.class);
        intent.putExtra("event_id", eventId);
        intent.putExtra("event_type_filter_ids", filterIds);
        intent.putExtra("event_filter_type", filterType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_types_fragment);
        setDrawersVisible(false);

        final long eventId = getIntent().getLongExtra("event_id", -1);
        final long[] filterIds = getIntent().getLongArrayExtra("event_type_filter_ids");
        final String filterType = getIntent().getStringExtra("event_filter_type");

        final Database db = DatabaseProvider.getActiveAppDatabase();
        Event event;
        try {
            event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, eventId, true);
        } catch (Exception e) {
            e.printStackTrace();
            // If the event can't be loaded, the screen closes at once, and the return stops
            // onCreate before it sets a title from an event it doesn't have.
            finish();
            return;
        }
        setTitle(event.getTitle());

        final ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(new ArtistListAdapter(this, Event.Companion.getParticipants(db, event)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long artistId) {
                // The adapter's row id arrives as artistId, so ArtistListAdapter must report each
                // row's artist id from getItemId.
                startActivity(ArtistDetailActivity.intentForSpecificEventFiltered(ParticipantsActivity.this, artistId, eventId, filterIds, filterType));
            }
        });
    }
}
