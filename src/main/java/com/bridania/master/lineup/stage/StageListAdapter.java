/*
 * Lists stages as clickable rows, each with a name and a small image loaded with a venue
 * placeholder. A missing collection or stage list counts as zero items. Tapping a row starts the
 * stage activity for that id. When the adapter was built with a LineupFilter, the filter's type
 * ids and type name are added under the same extra keys that StageActivity reads.
 */
package com.bridania.master.lineup.stage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppActivities;
import com.bridania.master.AppResources;
import com.bridania.master.adapter.AbstractAdapter;
import com.bridania.master.lineup.lineup.LineupFilter;
import com.bridania.master.model.Stage;
import com.bridania.master.util.ImageLoader;

public final class StageListAdapter extends AbstractAdapter {

    protected Context context;
    private StageCollection collection;
    /**
     * The value is null when the two-argument constructor is used, and then no filter extras are
     * sent.
     */
    private LineupFilter filter;

    @Override
    public final Object getItem(int position) {
        return getStage(position);
    }

    public StageListAdapter(Context context, StageCollection collection) {
        this.context = context;
        this.collection = collection;
    }

    public StageListAdapter(Context context, StageCollection collection, LineupFilter filter) {
        this.context = context;
        this.collection = collection;
        this.filter = filter;
    }

    @Override
    public final int getCount() {
        // A null collection or a null stage list gives 0, so the list shows no rows.
        return !hasStages() ? 0 : collection.stages.size();
    }

    private Stage getStage(int position) {
        return !hasStages() ? null : collection.stages.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return getStage(position).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Stage stage = getStage(position);

        if (convertView == null) {
            // A recycled row is reused as is, and only a missing one is inflated. The text, image,
            // tag and listener are then set again on either kind.
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.times_and_stages_list_item, null);
        }

        ((TextView) convertView.findViewById(AppResources.IdRes.times_and_stages_stage_name)).setText(stage.getName());

        ImageView stageImage = (ImageView) convertView.findViewById(AppResources.IdRes.stage_list_item_image);
        ImageLoader.loadImageWithPlaceholder(stageImage.getContext(), stage.smallImageUrl, stageImage, AppResources.DrawableRes.icon_venue);

        // The stage id is stored as a Long tag, and the click handler reads it back as the
        // required StageId extra.
        convertView.setTag(Long.valueOf(stage.getId()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The activity class comes from AppActivities for the row's context, so a
                // different stage activity class can be started there.
                Intent intent = new Intent(context, AppActivities.getStageActivityClass(v.getContext()));
                intent.putExtra("StageId", (Long) v.getTag());

                if (filter != null) {
                    intent.putExtra("event_type_filter_ids", filter.typeIds);
                    intent.putExtra("event_filter_type", filter.type.name());
                }

                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private boolean hasStages() {
        return collection != null && collection.stages != null;
    }
}
