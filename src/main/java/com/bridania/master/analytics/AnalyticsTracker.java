/*
 * Sends each screen view and event to up to three Google Analytics trackers kept in one static map
 * keyed by TrackerType. When the global settings enable it, it first builds and sends a
 * KruxEventBuilder event for the screens and event categories listed in array resources. Trackers
 * are created by initTrackers or lazily through getTracker, and every one is a ConfiguredTracker
 * that stamps its hits with an app name and user id. The public methods chain down to
 * trackScreenWithDetail or trackEventWithValue, which send to APP, PROMOTER and AGGREGATE in that
 * order and skip any type with no map entry.
 */
package com.bridania.master.analytics;

import android.content.Context;

import com.bridania.master.AppResources;
import com.bridania.master.config.AppConfig;
import com.bridania.master.settings.AppSettings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/*
    View Analytics Enums:

    You can add a resource string named exactly as full class name of the view that must be generating an Analytic event.
    For example:

    <string name="com.example.myapp.apps.MyFragment">/MyFragment</string>

    This way the captured name (in Google Analytics) would be: /MyFragment
 */

public final class AnalyticsTracker {

    /**
     * Keys of the tracker map; each type holds at most one tracker, and a hit goes to every type
     * that has an entry.
     */
    public enum TrackerType {
        APP,
        PROMOTER,
        AGGREGATE
    }

    /**
     * Entries are put only when their key is absent and are never removed, so the property id and
     * app name read when a tracker is created stay in force.
     */
    private static HashMap<TrackerType, TrackerHolder> trackers = new HashMap<>();

    /**
     * A class with no string resource named after its canonical name throws NullPointerException,
     * and nothing is sent.
     */
    public static void trackScreen(Context context, Class<?> clazz) {
        String className = clazz.getCanonicalName();
        int resId = context.getResources().getIdentifier(className, "string", context.getPackageName());
        if (resId == 0) {
            throw new NullPointerException("Could not find analytic screen name for "+className);
        }

        AnalyticsTracker.trackScreen(context, context.getString(resId));
    }

    public static void trackScreen(Context context, String screenName) {
        trackScreenWithDetail(context, screenName, null);
    }

    public static void trackScreenWithDetail(Context context, String screenName, String detail) {
        if (AppSettings.getGlobal().isKruxEnabled()) {
            KruxEventBuilder krux = new KruxEventBuilder();
            krux.addParam(context.getString(AppResources.StringRes.krux_label_festival_name), AppSettings.getGlobal().getKruxFestivalName());

            String[] krux_screens = context.getResources().getStringArray(AppResources.ArrayRes.krux_screens);

            boolean found_page = false;

            // The page is screenName whether or not it appears in this array; a match only decides
            // whether detail is attached as the artist parameter, which happens for the artist
            // detail screen alone.
            for (String screen: krux_screens) {
                if (screen.equals(screenName)) {
                    krux.page = screenName;

                    if (screen.equals(context.getString(AppResources.StringRes.analytics_screen_artist_detail))) {
                        krux.addParam(context.getString(AppResources.StringRes.krux_label_artist), detail);
                    }

                    found_page = true;

                    break;
                }
            }

            if (!found_page) {
                krux.page = screenName;
            }

            krux.send();
        }

        // Appended after the KruxEventBuilder event is sent, so that event keeps the bare name;
        // for example "/Lineup" with detail "Main" becomes "/Lineup: Main", while a null or empty
        // detail leaves the name unchanged.
        if (detail != null && !detail.isEmpty()) {
            screenName += ": " + detail;
        }

        {
            ConfiguredTracker tracker = (ConfiguredTracker)getTracker(context, TrackerType.APP);
            if (tracker != null) {
                // "&cd" is the screen name parameter; set on the tracker, it stays there and is
                // carried by later hits from this tracker too, including events.
                tracker.tracker.set("&cd", screenName);
                tracker.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
        {
            ConfiguredTracker tracker = (ConfiguredTracker)getTracker(context, TrackerType.PROMOTER);
            if (tracker != null) {
                tracker.tracker.set("&cd", screenName);
                tracker.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
        {
            AggregateTracker tracker = (AggregateTracker)getTracker(context, TrackerType.AGGREGATE);
            if (tracker != null) {
                tracker.tracker.set("&cd", screenName);
                tracker.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    /**
     * Through this chain the label defaults to null and the value to 0.
     */
    public static void trackEvent(Context context, String category, String action) {
        trackEventWithLabel(context, category, action, null);
    }

    public static void trackEventWithLabel(Context context, String category, String action, String label) {
        trackEventWithValue(context, category, action, label, 0);
    }

    /**
     * Only the first entry of the krux_events array equal to category is handled, because of the
     * break; a category not in the array sends no KruxEventBuilder event. Sponsor events carry the
     * label as sponsor together with the action, and artist schedule events are sent only when the
     * value is 1.
     */
    public static void trackEventWithValue(Context context, String category, String action, String label, long value) {
        if (AppSettings.getGlobal().isKruxEnabled()) {
            String[] krux_categories = context.getResources().getStringArray(AppResources.ArrayRes.krux_events);

            for (String cat: krux_categories) {

                if (cat.equals(category)) {

                    // Narrowing keeps the low 32 bits, so for example 4294967297 becomes 1 and
                    // passes the artist schedule check.
                    int mValue = (int)value;

                    if (category.equals(context.getString(AppResources.StringRes.analytics_category_sponsor))) {
                        KruxEventBuilder krux = new KruxEventBuilder();
                        krux.addParam(context.getString(AppResources.StringRes.krux_label_festival_name), AppSettings.getGlobal().getKruxFestivalName());
                        krux.page = context.getString(AppResources.StringRes.krux_page_sponsor);
                        krux.addParam(context.getString(AppResources.StringRes.krux_label_sponsor), label)
                                .addParam(context.getString(AppResources.StringRes.krux_label_action), action)
                                .send();
                    }

                    if (category.equals(context.getString(AppResources.StringRes.analytics_category_artist_schedule))) {
                        if (mValue == 1) {

                            if (AppSettings.getGlobal().isKruxEnabled()) {
                                KruxEventBuilder krux = new KruxEventBuilder();
                                krux.addParam(context.getString(AppResources.StringRes.krux_label_festival_name), AppSettings.getGlobal().getKruxFestivalName());
                                krux.page = context.getString(AppResources.StringRes.krux_page_artist_detail);
                                krux.addParam(context.getString(AppResources.StringRes.krux_label_schedule), label)
                                        .send();
                            }
                        }

                    }

                    break;

                }
            }
        }

        {
            // The Google Analytics event is sent whatever the KruxEventBuilder branch did, with
            // the full long value.
            ConfiguredTracker tracker = (ConfiguredTracker)getTracker(context, TrackerType.APP);
            if (tracker != null) {
                tracker.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());
            }
        }
        {
            ConfiguredTracker tracker = (ConfiguredTracker)getTracker(context, TrackerType.PROMOTER);
            if (tracker != null) {
                tracker.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());
            }
        }
        {
            AggregateTracker tracker = (AggregateTracker)getTracker(context, TrackerType.AGGREGATE);
            if (tracker != null) {
                tracker.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());
            }
        }
    }

    /**
     * When type has no entry, runs an initializer picked by type, then returns whatever the map
     * holds, which is null if that initializer added nothing for type. The APP entry is put only
     * by initTrackers, so until that call the callers' null checks skip APP hits.
     */
    private static synchronized TrackerHolder getTracker(Context context, TrackerType type) {
        if (!trackers.containsKey(type)) {
            switch (type) {
                case PROMOTER: {
                    initPromoterTracker(context);
                } break;
                case AGGREGATE: {
                    initAggregateTracker(context);
                } break;
                case APP: {
                    initAggregateTracker(context);
                } break;
            }
        }

        return trackers.get(type);
    }

    /**
     * Creates any missing APP, PROMOTER and AGGREGATE trackers, and leaves existing entries
     * untouched on later calls; APP uses the festival's analytics key as its property id.
     */
    public static void initTrackers(Context context) {

        if (!trackers.containsKey(TrackerType.APP)) {

            String propertyId = AppSettings.getFestival().getAnalyticsKey();

            ConfiguredTracker tracker = new ConfiguredTracker(GoogleAnalytics.getInstance(context).newTracker(propertyId));
            trackers.put(TrackerType.APP, tracker);
        }

        initPromoterTracker(context);

        initAggregateTracker(context);
    }

    private static void initPromoterTracker(Context context) {
        // PROMOTER exists only for festivals of type FEST_PROMOTER; for any other type the map
        // gets no entry, and PROMOTER hits are skipped.
        if (AppSettings.getFestival().getFestType() == AppConfig.FestType.FEST_PROMOTER) {
            if (!trackers.containsKey(TrackerType.PROMOTER)) {

                String propertyId = AppSettings.getFestival().getString(AppResources.StringRes.GP_PROMOTER_GOOGLE_ANALYTICS_KEY);

                ConfiguredTracker tracker = new ConfiguredTracker(GoogleAnalytics.getInstance(context).newTracker(propertyId));
                trackers.put(TrackerType.PROMOTER, tracker);
            }
        }
    }

    private static void initAggregateTracker(Context context) {
        if (!trackers.containsKey(TrackerType.AGGREGATE)) {

            String propertyId = "UA-00000000-0";

            AggregateTracker tracker = new AggregateTracker(GoogleAnalytics.getInstance(context).newTracker(propertyId));
            trackers.put(TrackerType.AGGREGATE, tracker);
        }
    }

    /**
     * Common value type of the map, so both tracker classes fit in it; callers cast back to the
     * concrete class.
     */
    public interface TrackerHolder {
        Tracker NO_TRACKER = null;
    }

    private static final class AggregateTracker extends ConfiguredTracker {

        public AggregateTracker(Tracker tracker) {
            super(tracker);
            // Runs after the superclass constructor has set the festival name, so "Aggregate"
            // replaces it as the app name on this tracker's hits.
            this.tracker.set("&an", "Aggregate");
        }
    }

    private static class ConfiguredTracker implements TrackerHolder {

        public Tracker tracker;

        public ConfiguredTracker(Tracker tracker) {
            this.tracker = tracker;

            {
                // "&an" is the app name and "&uid" the user id; both are read from the festival
                // settings once, at construction, so a later user id change reaches only trackers
                // created afterwards.
                String festival_name = AppSettings.getFestival().getString(AppResources.StringRes.GP_FESTIVAL_NAME);
                tracker.set("&an", festival_name);
            }

            {
                String uid = String.valueOf(AppSettings.getFestival().getUserId());
                tracker.set("&uid", uid);
            }

            // Automatic activity screen views and exception reports are off, so screens are
            // recorded only through trackScreen calls.
            tracker.enableAutoActivityTracking(false);
            tracker.enableExceptionReporting(false);
            tracker.enableAdvertisingIdCollection(true);
        }
    }

}
