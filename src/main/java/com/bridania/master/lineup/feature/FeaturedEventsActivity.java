/*
 * Shows the featured events as a list. On each resume it asks ModelCore to run loadData in the
 * background under the "FeaturedEvents" key. loadData preloads every featured event and its
 * details, then builds an EventCollection from their ids. onDataLoaded wraps that collection in a
 * list adapter. Tapping a row looks up the artist for that row's event and opens that artist's
 * detail screen, and refreshData hands back the earlier result unchanged.
 */
package com.bridania.master.lineup.feature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventCollection;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Featured events list screen.
 */
public class FeaturedEventsActivity extends BaseActivity implements LoadResult.LoadListener {

    private ListView listView;
    private EventListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.featured_events_activity);
        setDrawersVisible(false);

        listView = (ListView) findViewById(AppResources.IdRes.featured_events_activity_list_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate rebuilds the list every time the screen returns to
        // the foreground.
        ModelCore.getInstance().loadAsync("FeaturedEvents", this);
    }

    @Override
    public void onClickTickets(View v) {
        // The tickets link comes from app settings and opens inside WebActivity under the tickets
        // title.
        String ticketsUrl = AppSettings.getInstance().getTicketsUrl();

        Intent webView = WebActivity.createIntent(this, ticketsUrl, getString(AppResources.StringRes.tickets_title));
        startActivity(webView);
    }

    @Override
    public final LoadResult loadData() {

        List<FeaturedEvent> featuredEvents = FeaturedEvent.getAll();
        List<Long> evtIds = new ArrayList<>();

        for (FeaturedEvent featuredEvent : featuredEvents) {
            try {
                // A failed load is printed and skipped, but its id is still added below, so the
                // collection is asked for every featured event id.
                Event event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, featuredEvent.eventId, true);
                event.loadDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
            evtIds.add(featuredEvent.eventId);

        }
        Database database = DatabaseProvider.getActiveAppDatabase();
        EventCollection collection = EventCollection.loadEvents(evtIds, database, false);

        return collection;
    }

    @Override
    public final LoadResult refreshData(final LoadResult loadResult) {
        return loadResult;
    }

    @Override
    public final void onDataLoaded(final LoadResult loadResult) {

        EventCollection events = (EventCollection) loadResult;
        // Each load builds a new adapter rather than updating the old one.
        this.adapter = new EventListAdapter(events);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> adapterView, final View view, int position, long id) {
                Database database = DatabaseProvider.getActiveAppDatabase();
                // The row id the ListView passes in is used as an event id to find the artist to
                // open.
                Intent intent = ArtistDetailActivity.intentForArtist(FeaturedEventsActivity.this, ModelQueries.getArtistIdForEvent(database, id));
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
    }
}
