/*
 * Binds a list of POIs to rows built in code. getView reuses a row's RowHolder when the list
 * passes the row back. On each call it fills the title, subtitle and image, then sets the
 * favourite and scan controls on or off, so a recycled row keeps nothing of the previous POI. A
 * favourite click flips the POI in place, redraws the list and asks the listener to refresh.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.AbstractAdapter;
import com.bridania.master.model.POI;
import com.bridania.master.scavenger.ScavengerHuntActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * Rows of POIs: image, title and sub-types, and a favourite switch when POI favouriting is on.
 * Switching a favourite asks the listener to refresh the lists. In the scavenger hunt each row
 * has a scan button tagged with its POI id.
 */
public class PoiAdapter extends AbstractAdapter {

    public enum PoiAdapterModes {
        DEFAULT
    }

    public interface POIListener {
        void onRefreshRequested();
    }

    /**
     * Public, and read live by getCount and getView; the list shows changes only after
     * notifyDataSetChanged.
     */
    public List<POI> items;
    private final Context context;
    private final POIListener listener;

    public PoiAdapter(Context context, List<POI> items, PoiAdapterModes mode, POIListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the POI id, so list item clicks receive the POI id directly.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // The holder is kept as the view's tag, so a reused row skips building its views again.
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        final POI poi = items.get(position);
        holder.title.setText(poi.getTitle());
        // A null subTypes and an empty name string both fall back to the common location.
        String subTypes = poi.subTypes != null ? poi.getSubTypeNames() : "";
        holder.subtitle.setText(subTypes.isEmpty() ? poi.getCommonLocation() : subTypes);
        ImageLoader.loadImageWithPlaceholder(context, poi.getListViewImageUrl(), holder.image, R.drawable.list_view_default_ic);

        // Checked on every bind, and both branches set visibility because the row may be reused.
        if (AppSettings.getGlobalInstance().getBoolean(R.bool.POI_FAVORITING_ENABLED)) {
            holder.favorite.setVisibility(View.VISIBLE);
            holder.favorite.setImageResource(poi.isFavorited ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);
            holder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // poi is final, so each listener flips the POI it was bound to, not whatever
                    // the recycled row shows later.
                    poi.setFavorited(!poi.isFavorited);
                    // Redraws the icon at once; the listener may then reload the lists.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onRefreshRequested();
                    }
                }
            });
        } else {
            holder.favorite.setVisibility(View.GONE);
        }

        if (context instanceof ScavengerHuntActivity) {
            holder.scan.setVisibility(View.VISIBLE);
            // The tag carries the POI id to onClickExploreScan, which receives only the view.
            holder.scan.setTag(poi.getId());
            holder.scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ScavengerHuntActivity) context).onClickExploreScan(v);
                }
            });
        } else {
            holder.scan.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static final class RowHolder {
        final LinearLayout root;
        final ImageView image;
        final TextView title;
        final TextView subtitle;
        final ImageView favorite;
        final Button scan;

        RowHolder(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (8 * density);
            // Eight and 56 density-independent pixels, e.g. 24 px padding and a 168 px square
            // image at density 3.0.
            int imageSize = (int) (56 * density);

            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(padding, padding, padding, padding);

            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(image, new LinearLayout.LayoutParams(imageSize, imageSize));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            title = new TextView(context);
            title.setTextSize(16);
            subtitle = new TextView(context);
            subtitle.setTextSize(13);
            texts.addView(title);
            texts.addView(subtitle);
            // Zero width with weight 1 gives the text column all the leftover width, which pushes
            // the switch and the button to the right edge.
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            favorite = new ImageView(context);
            // The switch takes the tap, the rest of the row opens the POI.
            favorite.setFocusable(false);
            root.addView(favorite, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            scan = new Button(context);
            scan.setText(R.string.scavenger_scan);
            // Not focusable, like the switch, so a tap elsewhere on the row still reaches the
            // list.
            scan.setFocusable(false);
            root.addView(scan, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
