/*
 * Binds the events of an EventCollection to list rows. Each row shows the name, artist image,
 * stage, schedule count, event-type colour, featured badge, remaining seats, ticket and register
 * buttons and ticket status, and app and global config flags decide which of these are visible.
 * getView reuses recycled rows through a ViewHolder stored under HOLDER_KEY, and it sets every
 * optional view's visibility on each bind so that values from an earlier row never carry over. A
 * row click reads the event id tagged on the row and then either calls the listener or opens the
 * artist detail screen. reloadEvents replaces data with a newly loaded collection for one stage
 * and time range.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AbstractAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.theme.ThemeUtils;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import java.util.List;

public class EventListAdapter extends AbstractAdapter {
    private static final String LOG_TAG = EventListAdapter.class.getSimpleName();

    public interface OnEventSelectedListener {
        void onEventSelected(long eventId, long artistId);
    }

    /**
     * Holds the row's child views so a recycled row skips its findViewById lookups; it is created
     * once per inflated row.
     */
    public static final class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView stage;
        public TextView schedules;
        public TextView type;
        public View typeSideColor;
        public TextView ticketStatus;
        public ViewGroup ticketsLayout;
        public TextView ticketsText;
        public TextView ticketsRemaining;
        public ViewGroup registerLayout;
        public TextView registerText;
        public TextView featuredImage;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(AppResources.IdRes.event_list_item_image);
            name = (TextView) view.findViewById(AppResources.IdRes.event_list_item_name);
            featuredImage = (TextView) view.findViewById(AppResources.IdRes.event_list_item_featured_image);
            stage = (TextView) view.findViewById(AppResources.IdRes.event_list_item_stage);
            schedules = (TextView) view.findViewById(AppResources.IdRes.event_list_item_schedules);
            type = (TextView) view.findViewById(AppResources.IdRes.event_list_item_type);
            typeSideColor = view.findViewById(AppResources.IdRes.event_type_side_color);
            ticketStatus = (TextView) view.findViewById(AppResources.IdRes.event_list_item_ticket_status);
            ticketsLayout = (ViewGroup) view.findViewById(AppResources.IdRes.event_list_item_get_tickets);
            ticketsText = (TextView) view.findViewById(AppResources.IdRes.event_list_item_get_tickets_txt);
            ticketsRemaining = (TextView) view.findViewById(AppResources.IdRes.event_list_item_tickets_remaining);
            registerLayout = (ViewGroup) view.findViewById(AppResources.IdRes.event_list_item_register);
            registerText = (TextView) view.findViewById(AppResources.IdRes.event_list_item_register_txt);
        }
    }

    /**
     * May be null. getCount then reports zero rows, but getEvent and getView index data.events
     * directly.
     */
    protected EventCollection data;
    protected Database database;
    /**
     * Set only by the two-argument constructor; numbered rows get a one-based position prefix on
     * their name.
     */
    protected boolean showNumbers = false;
    protected boolean hideSchedule;

    public OnEventSelectedListener listener;

    protected static final int HOLDER_KEY = AppResources.IdRes.holder;
    protected static final int EVENT_ID_KEY = AppResources.IdRes.event_id;
    protected static final int EVENT_VIEW_TASK_KEY = AppResources.IdRes.event_view_task;

    public EventListAdapter(EventCollection events) {
        data = events;
        database = DatabaseProvider.getActiveAppDatabase();
        hideSchedule = !AppSettings.getAppConfig().isScheduleEnabled();
    }

    /**
     * The byte argument is never read; calling this overload is what turns numbering on, so
     * position 0 shows "1. " followed by the event name.
     */
    public EventListAdapter(EventCollection events, byte numberedList) {
        this(events);
        showNumbers = true;
        hideSchedule = !AppSettings.getAppConfig().isScheduleEnabled();
    }

    public final EventCollection getData() {
        return data;
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    @Override
    public int getCount() {
        // A null collection or a null event list counts as zero rows, so the list asks for no
        // views until data is set.
        boolean isAdapterDataReady = data != null && data.events != null;
        return isAdapterDataReady ? data.events.size() : 0;
    }

    /**
     * The position is used as the list index unchanged, so an out-of-range position throws.
     */
    public final Event getEvent(int position) {
        int index = position;

        return data.events.get(index);
    }

    @Override
    public long getItemId(int i) {
        return getEvent(i).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final Event event = data.events.get(position);

        final Context context = viewGroup.getContext();

        ViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(AppResources.LayoutIds.event_list_item, viewGroup, false);

            holder = new ViewHolder(view);
            // Stored under a resource key so the plain setTag call below, which holds the event
            // id, does not replace the holder.
            view.setTag(HOLDER_KEY, holder);
        } else {
            holder = (ViewHolder) view.getTag(HOLDER_KEY);
        }

        // Tag the row with the event ID so the click listener can read it back
        view.setTag(EVENT_ID_KEY, event.getId());

        // Comes from the map built by EventCollection.indexArtists, keyed by the event's artist
        // id.
        Artist artist = data.artistsById.get(event.getArtistId());

        // The untagged slot also receives the event id, separate from the keyed EVENT_ID_KEY tag
        // that the click listener reads.
        view.setTag(event.getId());

        holder.name.setText(event.getName());
        // Scheduled events use the theme highlight colour; all other events use the not-scheduled
        // colour resource.
        holder.name.setTextColor(event.isScheduled() ? ThemeUtils.getHighlightColor(context) : context.getResources().getColor(AppResources.ColorRes.lineup_list_item_not_scheduled));
        holder.name.setTag(event.getId());

        Context imgContext = holder.image.getContext();
        ImageLoader.loadImageWithPlaceholder(imgContext, artist.imageUrl, holder.image, AppResources.DrawableRes.list_view_default_ic);

        //------------------------------------------
// View with stage
        //------------------------------------------

        String stage = ModelQueries.getStageName(database, event.getStageId());
        // The stage name is queried from the database on every bind; a null or empty name hides
        // the stage line.
        if (( stage != null) && !stage.isEmpty()) {
            holder.stage.setText(stage);
            holder.stage.setVisibility(View.VISIBLE);
        } else {
            holder.stage.setVisibility(View.GONE);
        }

        //------------------------------------------
// View with schedules
        //------------------------------------------

        if (hideSchedule) {
            holder.schedules.setVisibility(View.GONE);
        } else {
            // For example, a schedule count of 3 shows "3" followed by a space and the localized
            // scheduled label.
            holder.schedules.setText(event.getScheduleCount() + " " + context.getString(AppResources.StringRes.scheduled_label));
            holder.schedules.setVisibility(View.VISIBLE);
        }

        //------------------------------------------
// View with color type
        //------------------------------------------

        String eventTypeColor = ModelQueries.getEventTypeColor(database, event.getEventTypeId());

        // Hidden when there is no colour string or when the hide-colouring flag is on. The side
        // strip becomes INVISIBLE rather than GONE, so it still takes up its space in the row.
        if (eventTypeColor == null || eventTypeColor.isEmpty() || AppSettings.getAppConfig().getBoolean(AppResources.FeatureFlags.AP_HIDE_EVENT_TYPE_COLORING)) {
            holder.type.setVisibility(View.GONE);
            holder.typeSideColor.setVisibility(View.INVISIBLE);
        } else {
            holder.type.setVisibility(View.VISIBLE);
            holder.typeSideColor.setVisibility(View.VISIBLE);
            // The stored string is trimmed before parsing, and Color.parseColor throws
            // IllegalArgumentException for a string it cannot read.
            holder.type.setTextColor(Color.parseColor(eventTypeColor.trim()));
            holder.type.setText(ModelQueries.getEventTypeName(database, event.getEventTypeId()));

            // Tint the type's left compound drawable with the type color
            Drawable ticketView = holder.type.getCompoundDrawables()[0];
            // mutate gives this drawable its own state, so the tint does not spread to other rows
            // that share the same drawable resource. Clearing the filter first removes the colour
            // left by the row this view showed before.
            ticketView.mutate().setColorFilter(null);
            ticketView.setColorFilter(Color.parseColor(eventTypeColor.trim()), PorterDuff.Mode.SRC_ATOP);
            // Set again with the same drawable so the tinted version is shown, keeping its current
            // bounds.
            holder.type.setCompoundDrawables(ticketView, null, null, null);

            holder.typeSideColor.setBackgroundColor(Color.parseColor(eventTypeColor.trim()));
        }

        // Both branches are needed because a recycled row may still show the badge from a featured
        // event.
        if (event.featured) {
            holder.featuredImage.setVisibility(View.VISIBLE);
        } else {
            holder.featuredImage.setVisibility(View.GONE);
        }


        //------------------------------------------
// View with ticket numbers
        //------------------------------------------

        // Display number of remaining tickets
        if (AppSettings.getGlobalConfig().isTicketingEnabled() && AppSettings.getAppConfig().getBoolean(AppResources.FeatureFlags.AP_TICKET_LIST_VIEW_ENABLED)) {
            // Shown only when the global ticketing switch and the app's ticket list-view flag are
            // both on; the count is read from the event as stored.
            holder.ticketsRemaining.setVisibility(View.VISIBLE);
            int ticketsRemaining = event.ticketsRemaining;
            holder.ticketsRemaining.setText(ticketsRemaining + " " + context.getString(AppResources.StringRes.seats_remaining_label));
        } else {
            holder.ticketsRemaining.setVisibility(View.GONE);
        }

        //------------------------------------------
// View names and ticket links
        //------------------------------------------

        if (event.hasTickets && event.ticketUrl != null && event.ticketUrl.length() > 1) {
            // A ticket URL of length 0 or 1 counts as absent and hides the button.
            holder.ticketsLayout.setVisibility(View.VISIBLE);
            holder.ticketsLayout.setTag(event.ticketUrl);
            // A new listener is attached on every bind because it captures this bind's event,
            // which a recycled row would otherwise keep from an earlier event.
            holder.ticketsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = AppContext.context.getResources().getString(AppResources.StringRes.get_tickets_text);
                    // With the deep-link flag off, the click is logged to analytics under the
                    // event name and the ticket URL opens in WebActivity under the localized
                    // tickets title.
                    if (! AppSettings.getAppConfig().getBoolean(AppResources.FeatureFlags.AP_HAS_TICKET_DEEPLINK)) {
                        AnalyticsTracker.trackEventWithLabel(
                                v.getContext(),
                                v.getContext().getString(AppResources.StringRes.analytics_category_buy_tickets),
                                v.getContext().getString(AppResources.StringRes.analytics_action_click),
                                event.getName());
                        final Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                        intent.putExtra("title_string", title);
                        intent.putExtra("webview_url", event.ticketUrl);
                        v.getContext().startActivity(intent);
                    } else {
                        // With the flag on, the configured string is used as a package name. If
                        // that package is installed, the ticket URL opens through ACTION_VIEW;
                        // otherwise the app store page for that package id opens.
                        String uri = AppSettings.getAppConfig().getString(AppResources.StringRes.AP_TICKET_DEEPLINK);
                        String eventURl = event.ticketUrl;
                        Boolean isInstalled = isPackageInstalled(uri, AppContext.context);
                        if (isInstalled) {
                            v.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(eventURl)));
                        } else {
                            v.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + uri)));
                        }

                    }
                }
            });
        } else {
            holder.ticketsLayout.setVisibility(View.GONE);
        }

        //------------------------------------------
// View with register link
        //------------------------------------------

        boolean hasRegisterUrl = !TextUtils.isEmpty(event.registerUrl);
        // Visibility is set on every bind, but a listener is attached only when a URL exists. A
        // hidden row may keep an older listener, but a GONE view takes no clicks.
        holder.registerLayout.setVisibility(hasRegisterUrl ? View.VISIBLE : View.GONE);
        if (hasRegisterUrl) {
            holder.registerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    // A fixed English title, unlike the ticket button, which reads its title from
                    // resources.
                    intent.putExtra("title_string", "Register");
                    intent.putExtra("webview_url", event.registerUrl);
                    v.getContext().startActivity(intent);
                }
            });
        }

        // Requires a status longer than one character and the app's list-view ticket flag; the
        // global ticketing switch is not checked here.
        if (event.ticketStatus != null && event.ticketStatus.length() > 1 && AppSettings.getAppConfig().getBoolean(AppResources.FeatureFlags.AP_TICKET_LIST_VIEW_ENABLED)) {
            holder.ticketStatus.setText(event.ticketStatus);
            holder.ticketStatus.setVisibility(View.VISIBLE);
        } else {
            holder.ticketStatus.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id comes from the row tag set on the latest bind. The artist id is queried
                // from the active database at click time instead of being taken from the bound
                // event.
                final long eventId = (Long)view.getTag(EVENT_ID_KEY);
                final long artistId = ModelQueries.getArtistIdForEvent(DatabaseProvider.getActiveAppDatabase(), eventId);

                if (listener != null) {
                    listener.onEventSelected(eventId, artistId);
                } else {
                    // No listener set: open the artist detail screen for this event
                    Intent intent = ArtistDetailActivity.intentForSpecificEvent(view.getContext(), artistId, eventId);
                    view.getContext().startActivity(intent);
                }
            }
        });

        // The name was already set from the event earlier in this bind, so the number prefix is
        // added only once and does not build up on recycled rows.
        String name = holder.name.getText().toString();
        if (showNumbers) {
            name = (position + 1) + ". " + name;
        }
        holder.name.setText(name);

        return view;
    }

    /**
     * A null start day means from time 0, and a null end day means up to Long.MAX_VALUE, so
     * passing both as null loads every event on the stage. The bounds are ScheduleDay.begin and
     * end, in the same units the query compares.
     */
    public final void reloadEvents(long stageId, ScheduleDay d1, ScheduleDay d2) {
        long fromTime = d1 == null ? 0 : d1.begin;
        long toTime = d2 == null ? Long.MAX_VALUE : d2.end;
        List<Long> ids = ModelQueries.getEventIdsInTimeRangeAndStage(DatabaseProvider.getActiveAppDatabase(), stageId, fromTime, toTime);
        // Replaces the whole collection instead of changing the old one, so a collection already
        // taken from getData keeps its old contents.
        data = EventCollection.loadEvents(ids, DatabaseProvider.getActiveAppDatabase(), true);
        notifyDataSetChanged();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not present, and that case
     * is returned as false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
