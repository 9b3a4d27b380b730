/*
 * Builds a stage-by-time grid of events. loadColumns queries event ids through the lineup filter,
 * sorts the events by start time and splits them into one column per stage that has any.
 * GridAdapter then lays those columns out row by row for a GridView whose column count equals the
 * stage count. stages, columns and rowCount are filled once in onCreate, before the adapter is
 * attached, and the adapter reads them on every call.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The schedule as a grid: one column per stage, headed by its name, with that stage's events
 * below it in start order. The lineup's event type filter applies; a cell opens the artist.
 */
public class GridViewActivity extends BaseActivity {

    /**
     * onCreate reads both extras back to rebuild the LineupFilter, and the same pair is passed on
     * when a cell opens the artist screen.
     */
    public static Intent newIntent(Context context, long[] eventTypeIds, String filterType) {
        final Intent intent = new Intent(context, GridViewActivity.class);
        intent.putExtra("event_type_filter_ids", eventTypeIds);
        intent.putExtra("event_filter_type", filterType);
        return intent;
    }

    private LineupFilter filter;
    private final List<Stage> stages = new ArrayList<Stage>();
    /**
     * columns.get(i) belongs to stages.get(i); both lists are added to in the same step, so their
     * indexes match.
     */
    private final List<List<Event>> columns = new ArrayList<List<Event>>();
    /**
     * The length of the longest column, which is the number of event rows below the header row.
     */
    private int rowCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.menu_gridview);
        setDrawersVisible(false);

        filter = new LineupFilter(getIntent().getLongArrayExtra("event_type_filter_ids"), getIntent().getStringExtra("event_filter_type"));
        // Must run before the grid is built, because the column count and the adapter size come
        // from stages and rowCount.
        loadColumns();

        final GridView grid = new GridView(this);
        // At least one column; with no stages the adapter has zero items anyway.
        grid.setNumColumns(Math.max(1, stages.size()));
        grid.setAdapter(new GridAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and empty cells give null from getItem, so clicking them opens nothing.
                final Event event = (Event) parent.getItemAtPosition(position);
                if (event != null) {
                    startActivity(ArtistDetailActivity.intentForSpecificEventFiltered(GridViewActivity.this, event.getArtistId(), event.getId(),
                            filter.eventTypeIds, filter.filterType.name()));
                }
            }
        });
        setContentView(grid);
    }

    private void loadColumns() {
        final Database db = DatabaseProvider.getActiveAppDatabase();
        final List<Long> eventIds;
        // There are three query shapes: no active filter takes all events, an inclusive filter
        // keeps the listed types, and otherwise the listed types are excluded.
        if (!filter.isActive()) {
            eventIds = ModelQueries.getAllEventIds(db);
        } else if (filter.isInclusive()) {
            eventIds = ModelQueries.getEventIdsByTypeIn(db, filter.getEventTypeFilter());
        } else {
            eventIds = ModelQueries.getEventIdsByTypeNotIn(db, filter.getEventTypeFilter());
        }
        final List<Event> events = AppUtils.getEventsByIds(eventIds, true);
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                // Ascending start time. Collections.sort is stable, so events with equal start
                // times keep the order they came in from getEventsByIds.
                return lhs.getStartTime() < rhs.getStartTime() ? -1 : (lhs.getStartTime() == rhs.getStartTime() ? 0 : 1);
            }
        });

        // The events are scanned once per stage. A stage with no matching event gets no column, so
        // every column holds at least one event.
        for (Stage stage : Stage.getAll()) {
            final List<Event> column = new ArrayList<Event>();
            for (Event event : events) {
                if (event.getStageId() == stage.getId()) {
                    column.add(event);
                }
            }
            if (!column.isEmpty()) {
                stages.add(stage);
                columns.add(column);
                rowCount = Math.max(rowCount, column.size());
            }
        }
    }

    /**
     * Row 0 holds the stage names; cell (row, column) below it is the column's row-th event, or
     * an empty cell when that stage has fewer events.
     */
    private final class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One header row plus rowCount event rows, each stages.size() cells wide; for example,
            // 3 stages with 4, 2 and 1 events give (4+1)*3 = 15 cells.
            return stages.isEmpty() ? 0 : (rowCount + 1) * stages.size();
        }

        @Override
        public Object getItem(int position) {
            // With 3 stages, position 7 is row 7/3-1 = 1 and column 7%3 = 1, the second event of
            // the second stage; positions 0 to 2 give row -1, the header, and return null.
            final int row = position / stages.size() - 1;
            final List<Event> column = columns.get(position % stages.size());
            return row >= 0 && row < column.size() ? column.get(row) : null;
        }

        @Override
        public long getItemId(int position) {
            final Event event = (Event) getItem(position);
            return event != null ? event.getId() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A two-line system layout: text1 holds the stage or event name, text2 the start
                // time.
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            final TextView title = (TextView) convertView.findViewById(android.R.id.text1);
            final TextView time = (TextView) convertView.findViewById(android.R.id.text2);

            final Event event = (Event) getItem(position);
            // Positions below stages.size() form the header row, for which getItem has already
            // returned null.
            if (position < stages.size()) {
                title.setText(stages.get(position).getName());
                time.setText(null);
            } else if (event != null) {
                title.setText(event.getName());
                time.setText(AppUtils.formatTime(event.getStartTime()));
            } else {
                // Both texts are cleared so that a recycled view keeps no text from an earlier
                // cell.
                title.setText(null);
                time.setText(null);
            }
            return convertView;
        }
    }
}
