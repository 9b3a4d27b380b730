package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.AbstractAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * Lineup rows: the artist's image and name. The item id is the artist id, which the lineup
 * screens open the artist with.
 */
public final class ArtistListAdapter extends AbstractAdapter {

    /**
     * Replaced by the screens when they filter or reload; they call notifyDataSetChanged after.
     */
    public List<Artist> artists;
    private final Context context;

    public ArtistListAdapter(Context context, List<Artist> artists) {
        this.context = context;
        this.artists = artists;
    }

    @Override
    public int getCount() {
        return artists == null ? 0 : artists.size();
    }

    @Override
    public Object getItem(int position) {
        return artists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return artists.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.event_list_item, parent, false);
        }

        final Artist artist = artists.get(position);
        ((TextView) convertView.findViewById(R.id.event_list_item_name)).setText(artist.getName());

        final ImageView image = (ImageView) convertView.findViewById(R.id.event_list_item_image);
        ImageLoader.loadImageWithPlaceholder(context, artist.imageUrl, image, R.drawable.list_view_default_ic);
        return convertView;
    }
}
