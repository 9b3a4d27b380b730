/*
 * Feeds a RecyclerView with one header row at position 0, followed by the discover items, so
 * adapter position p shows items[p - 1]. onCreateViewHolder either wraps the supplied header view
 * or inflates an item layout. onBindViewHolder fills in the title and image and sets padding for a
 * one- or two-column grid. It also wires a click that logs an analytics event and opens the detail
 * screen matching the item's model type. For artists, when a feature flag is on, it shows a play
 * button based on whether SoundCloud reports tracks, caching that answer. The static
 * currentPlayingId and isPlaying are shared by every adapter instance and only read at bind time,
 * so the play/pause icon changes only when a row is rebound.
 */
package com.bridania.master.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.discover.BaseDiscoverFragment;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.config.GlobalConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.soundcloud.SoundCloudClient;
import com.bridania.master.soundcloud.StreamableCache;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

public final class DiscoverAdapter extends RecyclerView.Adapter implements BaseDiscoverFragment.DiscoverFragmentCallback {

	/**
	 * getItemViewType returns these, and onCreateViewHolder compares against them to choose
	 * between the header view and an inflated item layout.
	 */
	public static int VIEW_TYPE_HEADER = 0;
	public static int VIEW_TYPE_ITEM = 1;
	private Context context;
	private List<DiscoverItem> items;
	private final View headerView;
	private boolean isTwoColumn = true;
    OnPlayClickListener listener;

    /**
     * Compared with each artist's SoundCloud id during binding to choose the pause icon instead of
     * the play icon.
     */
    public static String currentPlayingId = "";
    public static boolean isPlaying = false;

	public interface OnPlayClickListener {
		public void onPlayClicked(String soundcloudId);
	}

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public static final class ItemViewHolder extends RecyclerView.ViewHolder {
		public View root;

        public FestTextView titleView;
		public ImageView imageView;
		public View gradientView;
		public TextView likesCountView;
		public View buttonView;
		public View likesHolder;

        public ImageView playButton;
		
		/**
		 * Also used to wrap the header view; its fields are never touched for the header because
		 * binding returns early at position 0.
		 */
		public ItemViewHolder(View root) {
			super(root);
			this.root = root;
            titleView = (FestTextView) root.findViewById(AppResources.IdRes.discover_item_FestTextView);
			imageView = (ImageView) root.findViewById(AppResources.IdRes.discover_item_ImageView);
			gradientView = root.findViewById(AppResources.IdRes.discover_gradient);
			likesCountView = (TextView) root.findViewById(AppResources.IdRes.discover_item_likes_count);
			buttonView = root.findViewById(AppResources.IdRes.discover_item_btn);
			likesHolder = root.findViewById(AppResources.IdRes.discover_item_likes_holder);

            playButton = (ImageView) root.findViewById(AppResources.IdRes.discover_play_button);
		}
	}
	// Provide a suitable constructor (depends on the kind of dataset)
	public DiscoverAdapter(Context context, View headerView, List<DiscoverItem> items, boolean isTwoColumn, OnPlayClickListener listener) {
		this.context = context;
		this.items = items;
		this.headerView = headerView;
		this.isTwoColumn = isTwoColumn;
        this.listener = listener;
	}
	
	public static boolean isHeaderPosition(int position) {
		return position == 0;
	}
	
	// Create new views (invoked by the layout manager)
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemViewHolder vh;
		if (viewType == VIEW_TYPE_HEADER) {
			vh = new ItemViewHolder(headerView);
		} else {
            View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.discover_item_view_v3, null, false);
			vh = new ItemViewHolder(v);
		}
		return vh;
	}
	
	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final ItemViewHolder holder = (ItemViewHolder)viewHolder;

		if (isHeaderPosition(position)) {
			return;
		}
		
		// Guards the position - 1 lookup below when there is no data behind the header.
		if (items == null || items.size() == 0) {
			return;
		}
		
		final DiscoverItem item = items.get(position - 1);
		if (item == null) {
			return;
		}
		
		String title = item.getTitle();
        holder.titleView.setText(title);
        ImageLoader.loadImage(holder.imageView.getContext(), item.getImageUrl(), holder.imageView);

        // Resetting visibility and clearing the tag keeps a recycled holder from showing a
        // previous artist's button, and makes any pending SoundCloud callback for that artist
        // ignore this holder.
        holder.playButton.setVisibility(View.GONE);
        holder.playButton.setTag(null);
		
		if (isTwoColumn) {
			

			// When getItemCount() is odd (an even number of items, e.g. 4 items gives 5), even
			// positions get the wider right inset (5,5,10,5) and odd ones the wider left inset
			// (10,5,5,5). When it is even (e.g. 3 items gives 4), position 1 gets 10 on every
			// side, position 2 gets (10,0,5,10) and position 3 gets (5,0,10,10).
			if (getItemCount() % 2 != 0) {
				if (position % 2 == 0) {
					holder.root.setPadding(5, 5, 10, 5);
				} else {
					holder.root.setPadding(10, 5, 5, 5);
				}
			} else {
				if (position == 1) {
					holder.root.setPadding(10, 10, 10, 10);
				} else if (position % 2 != 1) {
					holder.root.setPadding(10, 0, 5, 10);
				} else {
					holder.root.setPadding(5, 0, 10, 10);
				}
			}
		} else {
			// In one column only the first item, position 1, gets a top inset of 10.
			holder.root.setPadding(10, (position == 1) ? 10 : 0, 10, 10);
		}

		holder.likesHolder.setVisibility(View.GONE);

		holder.buttonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
                Context c = view.getContext();
				Model.ModelType type = item.getModelType();
				switch (type) {
					case ARTIST:
                        AnalyticsTracker.trackEventWithLabel(view.getContext(),
                                c.getString(AppResources.StringRes.analytics_category_discover_artist),
                                c.getString(AppResources.StringRes.analytics_action_click),
                                item.getTitle());
						view.getContext().startActivity(ArtistDetailActivity.intentForArtist(view.getContext(), item.getId()));
						break;
					case EVENT:
                        // Both event branches pass the event's artist id together with the event
                        // id; the fest type decides whether the tour event screen or the artist
                        // screen focused on that event opens.
                        long id = ((Event) item).getArtistId();
                        AnalyticsTracker.trackEventWithLabel(view.getContext(),
                                c.getString(AppResources.StringRes.analytics_category_discover_event),
                                c.getString(AppResources.StringRes.analytics_action_click),
                                item.getTitle());
                        if (AppSettings.getConfig().getFestType() == GlobalConfig.FestType.FEST_TOUR) {
                            Intent intent = TourEventDetailActivity.newIntent(view.getContext(), id, item.getId());
                            view.getContext().startActivity(intent);
                        } else {
                            Intent intent = ArtistDetailActivity.intentForSpecificEvent(view.getContext(), id, item.getId());
                            view.getContext().startActivity(intent);
                        }
                        break;
					case POI:
                        AnalyticsTracker.trackEventWithLabel(view.getContext(),
                                c.getString(AppResources.StringRes.analytics_category_discover_poi),
                                c.getString(AppResources.StringRes.analytics_action_click),
                                item.getTitle());
						view.getContext().startActivity(POIDetailActivity.newIntent(view.getContext(), item.getId()));
						break;
					case NEWS:
                        AnalyticsTracker.trackEventWithLabel(view.getContext(),
                                c.getString(AppResources.StringRes.analytics_category_discover_news),
                                c.getString(AppResources.StringRes.analytics_action_click),
                                item.getTitle());
                        Intent intent = new Intent(view.getContext(), NewsDetailActivity.class);
                        // The news detail screen receives the item id under this extra key rather
                        // than through a factory method.
                        intent.putExtra("OpenNewsItemById", item.getId());
                        view.getContext().startActivity(intent);
						break;
				}
			}
		});

		if (AppSettings.getInstance().isFeatureEnabled(AppResources.FeatureFlags.AP_SHOW_SOUNDCLOUD_DISCOVER)
				&& item.getModelType().equals(Model.ModelType.ARTIST)) {

            final Artist artist = (Artist) item;
            final String soundcloudUrl = artist.soundcloud;

            // Show the play button only if the artist has streamable tracks
            final String soundcloudId = artist.soundcloud;
            // Checking the cache first avoids a network check on every rebind; only an uncached,
            // non-empty id triggers SoundCloudClient.hasTracks.
            if (!StreamableCache.isCached(soundcloudId)) {
                if (soundcloudId == null || soundcloudId.equals("")) {
                    holder.playButton.setVisibility(View.GONE);
                } else {
                    // Tagging the button with the id before the asynchronous check lets the
                    // callback detect whether this holder has since been rebound to another row.
                    holder.playButton.setTag(soundcloudId);
                    SoundCloudClient.hasTracks(soundcloudId, new SoundCloudClient.BooleanCallback() {
                        @Override
                        public void onCheck(boolean passedTest) {
                            // The result is cached even when the holder has moved on, so later
                            // binds of this artist read it directly.
                            StreamableCache.store(soundcloudId, passedTest);
                            // If the tag no longer equals this id, the holder was recycled or
                            // reset, so the button is left alone.
                            if (!soundcloudId.equals(holder.playButton.getTag())) {
                                return;
                            }
                            if (passedTest) {
                                holder.playButton.setVisibility(View.VISIBLE);
                            } else {
                                holder.playButton.setVisibility(View.GONE);
                            }
                        }
                    });
                }

            }
            else {
                if (StreamableCache.getCached(soundcloudId)) {
                    holder.playButton.setVisibility(View.VISIBLE);
                } else {
                    holder.playButton.setVisibility(View.GONE);
                }
            }

            if (currentPlayingId != null && currentPlayingId.equals(soundcloudId)
                    && isPlaying) {
                holder.playButton.setBackgroundResource(AppResources.DrawableRes.pause_btn);
            } else {
                holder.playButton.setBackgroundResource(AppResources.DrawableRes.play_btn);
            }
			
			holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only reports the id to the listener; the icon itself changes only after a
                    // rebind reads the shared playback fields.
                    listener.onPlayClicked(soundcloudId);
                }
			});
		}
	}
	
	// The items plus the header row
	@Override
	public int getItemCount() {
		// Position 0 is the header, so items.get(position - 1) in onBindViewHolder covers every
		// list entry.
		return items.size() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return (isHeaderPosition(position)) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
	}
}
