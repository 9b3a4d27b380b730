/*
 * Maps the app's R resource ids to constants grouped by resource kind, so other classes read an id
 * from a nested class here rather than from R directly. No methods are involved: each nested class
 * only holds static final fields, set once when that nested class is first initialized, and each
 * field copies exactly one R field. Callers hand these ints to the Android API that matches the
 * kind, such as findViewById, LayoutInflater.inflate, Resources.getString or Resources.getBoolean.
 * Some names appear in two groups. Where both copies read the same R field they hold equal values,
 * and where they read different R kinds they hold different ids.
 */
package com.bridania.master;

/**
 * The app's resource ids under the names its classes read them by; each is the aapt-made R value.
 */
public final class AppResources {

    /**
     * Ids of R.array resources. They are read through Resources methods such as getStringArray,
     * getIntArray or obtainTypedArray, and the getter has to match how the array is declared in
     * XML. The int alone does not say which getter applies, so a maintainer adding a reader must
     * check the XML declaration first.
     */
    public static final class ArrayIds {
        /**
         * Every right side must name an existing R field. Renaming or deleting the resource in XML
         * breaks compilation here, and that exposes every use routed through this class in a
         * single place rather than at each call site.
         */
        public static final int sorted_lineup_entries = R.array.sorted_lineup_entries;
        public static final int sorted_lineup_values = R.array.sorted_lineup_values;
    }

    /**
     * Holds R.array ids just as ArrayIds does. The split into two groups carries no difference in
     * value or in how the arrays are read, so a new array id can go in either group without
     * changing the code that reads it.
     */
    public static final class ArrayRes {
        public static final int krux_events = R.array.krux_events;
        public static final int krux_screens = R.array.krux_screens;
        public static final int poi_excluded_categories = R.array.poi_excluded_categories;
        public static final int scavenger_hunt_subtypes = R.array.scavenger_hunt_subtypes;
    }

    /**
     * An R.attr id names a theme attribute, not a value. The color behind actionBarTextColor
     * exists only after resolving the id against a theme, for example with Theme.resolveAttribute
     * or obtainStyledAttributes. It can therefore differ for each theme an activity runs under.
     */
    public static final class Attr {
        /**
         * A theme that does not define this attribute resolves nothing. Theme.resolveAttribute
         * then returns false and leaves the TypedValue unfilled, so a reader needs a fallback
         * color for that case.
         */
        public static final int actionBarTextColor = R.attr.actionBarTextColor;
    }

    /**
     * Each field is a color resource id, not an ARGB value. Passing the id straight to a setter
     * that takes a color, such as setTextColor(int), paints whatever color the id's bits happen to
     * form. It has to go through ContextCompat.getColor or Resources.getColor first.
     */
    public static final class ColorRes {
        public static final int lineup_list_item_not_scheduled = R.color.lineup_list_item_not_scheduled;
        public static final int main_fest_color = R.color.main_fest_color;
        public static final int nav_bar_background_color = R.color.nav_bar_background_color;
        public static final int nav_bar_text_color = R.color.nav_bar_text_color;
        public static final int profile_header_liked = R.color.profile_header_liked;
        public static final int profile_main_gradient_start = R.color.profile_main_gradient_start;
        /**
         * The app's own white is distinct from android.R.color.white. The two come from different
         * packages' R classes, so they are separate ids even if both resolve to the same ARGB
         * value.
         */
        public static final int white = R.color.white;
    }

    /**
     * This group mixes kinds. AP_EAT_DRINK_INDEX, AP_SCAVENGER_SCANS_TO_WIN and
     * GP_APP_DEVICE_TYPE_ID are R.integer ids, read with getInteger. GP_APP_ID and the two
     * GP_DB_NAME_PREFIX fields are R.string ids, read with getString. Calling a getter of the
     * other kind throws Resources.NotFoundException.
     */
    public static final class ConfigKey {
        public static final int AP_EAT_DRINK_INDEX = R.integer.AP_EAT_DRINK_INDEX;
        /**
         * Integer resources are resolved at each read against the current configuration. A value
         * overridden in a qualified values folder can therefore read differently after a locale or
         * screen change, with this id unchanged.
         */
        public static final int AP_SCAVENGER_SCANS_TO_WIN = R.integer.AP_SCAVENGER_SCANS_TO_WIN;
        public static final int GP_APP_DEVICE_TYPE_ID = R.integer.GP_APP_DEVICE_TYPE_ID;
        /**
         * Although it sits among integer keys, this is an R.string id. getInteger on it throws,
         * while getString returns the configured text.
         */
        public static final int GP_APP_ID = R.string.GP_APP_ID;
        public static final int GP_DB_NAME_PREFIX_APP = R.string.GP_DB_NAME_PREFIX_APP;
        /**
         * A third database name prefix, GP_DB_NAME_PREFIX_USER, lives in StringRes instead. All
         * three are R.string ids and are read the same way, so which group holds them does not
         * affect their values.
         */
        public static final int GP_DB_NAME_PREFIX_GLOBAL = R.string.GP_DB_NAME_PREFIX_GLOBAL;
    }

    /**
     * Drawable ids for setImageResource, setBackgroundResource or ContextCompat.getDrawable. The
     * resource system picks the density and configuration variant at load time, so the same id can
     * yield different bitmaps on different devices.
     */
    public static final class DrawableRes {
        public static final int action_bar_spinner_item_selector = R.drawable.action_bar_spinner_item_selector;
        public static final int event_detail_check_ic = R.drawable.event_detail_check_ic;
        /**
         * event_detail_check_ic and event_detail_plus_ic are separate ids. An ImageView shows only
         * the resource set on it most recently, so code that switches between the two icons must
         * set one of them on every state change.
         */
        public static final int event_detail_plus_ic = R.drawable.event_detail_plus_ic;
        public static final int facebook_ic = R.drawable.facebook_ic;
        public static final int ic_action_arrow_back = R.drawable.ic_action_arrow_back;
        public static final int ic_clear_white_24dp = R.drawable.ic_clear_white_24dp;
        public static final int icon_venue = R.drawable.icon_venue;
        public static final int instagram_ic = R.drawable.instagram_ic;
        public static final int list_view_default_ic = R.drawable.list_view_default_ic;
        public static final int parking_map_car_ic = R.drawable.parking_map_car_ic;
        public static final int parking_map_pin = R.drawable.parking_map_pin;
        public static final int parking_map_pin_full = R.drawable.parking_map_pin_full;
        /**
         * parking_map_pin, parking_map_pin_full and parking_map_pin_open are three independent
         * drawables. Nothing here ties them together, and changing the artwork for one leaves the
         * other two as they are.
         */
        public static final int parking_map_pin_open = R.drawable.parking_map_pin_open;
        public static final int pause_btn = R.drawable.pause_btn;
        /**
         * pause_btn and play_btn are plain drawable ids, not a state-list selector. Whatever shows
         * one or the other has to pick the id itself on each change.
         */
        public static final int play_btn = R.drawable.play_btn;
        public static final int prim_btn_blank = R.drawable.prim_btn_blank;
        public static final int profile_default_header_bg = R.drawable.profile_default_header_bg;
        public static final int rectangle_alert_set = R.drawable.rectangle_alert_set;
        public static final int rectangle_selector = R.drawable.rectangle_selector;
        public static final int soundcloud_ic = R.drawable.soundcloud_ic;
        public static final int spotify_ic = R.drawable.spotify_ic;
        public static final int toggle_btn_off = R.drawable.toggle_btn_off;
        /**
         * toggle_btn_off and toggle_btn_on are likewise two plain drawables. The choice between
         * them rests with the code that sets them, not with view state.
         */
        public static final int toggle_btn_on = R.drawable.toggle_btn_on;
        public static final int tour_divider = R.drawable.tour_divider;
        public static final int twitter_ic = R.drawable.twitter_ic;
        public static final int website_ic = R.drawable.website_ic;
        public static final int youtube_ic = R.drawable.youtube_ic;
    }

    /**
     * Each field is the id of an R.bool resource, not the flag itself. Resources.getBoolean(id)
     * gives the true or false value. A bool can be overridden in a qualified values folder, so
     * reading the flag again after a configuration change is what picks up the current value.
     */
    public static final class FeatureFlags {
        public static final int AP_ALWAYS_SHOW_PARTICIPANT_NAMES = R.bool.AP_ALWAYS_SHOW_PARTICIPANT_NAMES;
        public static final int AP_DETAIL_LOCATION_TO_MAP = R.bool.AP_DETAIL_LOCATION_TO_MAP;
        public static final int AP_EXCLUDE_MY_SCHEDULE_FROM_LINEUP = R.bool.AP_EXCLUDE_MY_SCHEDULE_FROM_LINEUP;
        public static final int AP_FILTER_TO_SCHEDULE_VIEW = R.bool.AP_FILTER_TO_SCHEDULE_VIEW;
        public static final int AP_HAS_TICKET_DEEPLINK = R.bool.AP_HAS_TICKET_DEEPLINK;
        public static final int AP_HIDE_EVENT_TYPE_COLORING = R.bool.AP_HIDE_EVENT_TYPE_COLORING;
        public static final int AP_HIDE_LINEUP_FILTER = R.bool.AP_HIDE_LINEUP_FILTER;
        public static final int AP_HIDE_TICKETS_IN_COUNTDOWN = R.bool.AP_HIDE_TICKETS_IN_COUNTDOWN;
        public static final int AP_MAP_PRO_FEST_LOAD_PINS = R.bool.AP_MAP_PRO_FEST_LOAD_PINS;
        public static final int AP_MULTI_LEVEL_MAP_PINS_ENABLED = R.bool.AP_MULTI_LEVEL_MAP_PINS_ENABLED;
        public static final int AP_MY_MENU_ENABLED = R.bool.AP_MY_MENU_ENABLED;
        public static final int AP_REMOVE_LINEUP = R.bool.AP_REMOVE_LINEUP;
        public static final int AP_REMOVE_WHATS_HOT = R.bool.AP_REMOVE_WHATS_HOT;
        public static final int AP_REMOVE_WHERE = R.bool.AP_REMOVE_WHERE;
        public static final int AP_SHOULD_FILTER_MY_SCHEDULE = R.bool.AP_SHOULD_FILTER_MY_SCHEDULE;
        public static final int AP_SHOULD_SHOW_COUNTDOWN = R.bool.AP_SHOULD_SHOW_COUNTDOWN;
        public static final int AP_SHOULD_SHOW_CUSTOM_TEXT_IN_MARQUEE = R.bool.AP_SHOULD_SHOW_CUSTOM_TEXT_IN_MARQUEE;
        public static final int AP_SHOW_SHORTLINK_IN_SHARE_MESSAGE = R.bool.AP_SHOW_SHORTLINK_IN_SHARE_MESSAGE;
        public static final int AP_SHOW_SOUNDCLOUD_DISCOVER = R.bool.AP_SHOW_SOUNDCLOUD_DISCOVER;
        public static final int AP_SHOW_TWITTER_HASH_IN_COUNTDOWN = R.bool.AP_SHOW_TWITTER_HASH_IN_COUNTDOWN;
        public static final int AP_SHOW_TYPES = R.bool.AP_SHOW_TYPES;
        public static final int AP_SHOW_VENUE_MAP_PIN = R.bool.AP_SHOW_VENUE_MAP_PIN;
        public static final int AP_SPONSORS_TAB_ENABLED = R.bool.AP_SPONSORS_TAB_ENABLED;
        public static final int AP_TICKET_LIST_VIEW_ENABLED = R.bool.AP_TICKET_LIST_VIEW_ENABLED;
        public static final int AP_TIMES_SHOW_TODAY = R.bool.AP_TIMES_SHOW_TODAY;
        public static final int AP_USE_MULTI_ARTIST_DEFAULT_TXT = R.bool.AP_USE_MULTI_ARTIST_DEFAULT_TXT;
        /**
         * Flags named with GP_ and MP_ prefixes sit in the same group as the AP_ ones. The field
         * name has to match the R.bool entry only on the right side for compilation, so renaming
         * the XML resource also means editing this right side.
         */
        public static final int GP_24_HOUR_TIME_ENABLED = R.bool.GP_24_HOUR_TIME_ENABLED;
        public static final int GP_ADD_TO_SCHEDULE_IN_ARTIST = R.bool.GP_ADD_TO_SCHEDULE_IN_ARTIST;
        public static final int GP_ENABLE_V3_USER_ACCOUNT = R.bool.GP_ENABLE_V3_USER_ACCOUNT;
        public static final int GP_RETAIL_CLICKABLE_HEADER = R.bool.GP_RETAIL_CLICKABLE_HEADER;
        public static final int GP_SHARING_SCHEDULE_ENABLED = R.bool.GP_SHARING_SCHEDULE_ENABLED;
        public static final int MP_ROTATE_GESTURE_ENABLED = R.bool.MP_ROTATE_GESTURE_ENABLED;
        public static final int MP_SHOW_UNCATEGORIZED_TYPES = R.bool.MP_SHOW_UNCATEGORIZED_TYPES;
        public static final int MP_TILT_GESTURE_ENABLED = R.bool.MP_TILT_GESTURE_ENABLED;
        /**
         * Reading a flag whose XML entry was removed does not compile, because R no longer has the
         * field. A flag therefore cannot silently default to false through this class.
         */
        public static final int POI_FAVORITING_ENABLED = R.bool.POI_FAVORITING_ENABLED;
    }

    /**
     * View and item ids for findViewById and similar lookups. findViewById returns null when the
     * inflated tree holds no view with the id, and returns the first match in traversal order when
     * several views share it. aapt assigns these values per build and they can shift when
     * resources change, so a field's value must not be stored across app updates, for example in
     * preferences or a database.
     */
    public static final class IdRes {
        public static final int alert_layout = R.id.alert_layout;
        public static final int app_bar_layout = R.id.app_bar_layout;
        public static final int artist_bio_webview = R.id.artist_bio_webview;
        public static final int artist_detail_about_facebook_container = R.id.artist_detail_about_facebook_container;
        public static final int artist_detail_about_instagram_container = R.id.artist_detail_about_instagram_container;
        public static final int artist_detail_about_map_container = R.id.artist_detail_about_map_container;
        public static final int artist_detail_about_read_container = R.id.artist_detail_about_read_container;
        public static final int artist_detail_about_soundcloud_container = R.id.artist_detail_about_soundcloud_container;
        public static final int artist_detail_about_spotify_container = R.id.artist_detail_about_spotify_container;
        public static final int artist_detail_about_twitter_container = R.id.artist_detail_about_twitter_container;
        public static final int artist_detail_about_video_container = R.id.artist_detail_about_video_container;
        public static final int artist_detail_about_website_container = R.id.artist_detail_about_website_container;
        public static final int artist_detail_rating = R.id.artist_detail_rating;
        public static final int artist_detail_reviews = R.id.artist_detail_reviews;
        public static final int artist_detail_schedule_add_btn = R.id.artist_detail_schedule_add_btn;
        public static final int artist_detail_schedule_add_img = R.id.artist_detail_schedule_add_img;
        /**
         * Ids shared by many layouts only need to be unique within the tree being searched. Two
         * different screens can both hold a view with artist_detail_schedule_add_txt without
         * conflict, because each lookup is scoped to one root.
         */
        public static final int artist_detail_schedule_add_txt = R.id.artist_detail_schedule_add_txt;
        public static final int artist_detail_schedule_alert_container = R.id.artist_detail_schedule_alert_container;
        public static final int artist_detail_schedule_alert_message_container = R.id.artist_detail_schedule_alert_message_container;
        public static final int artist_detail_schedule_alert_message_txt = R.id.artist_detail_schedule_alert_message_txt;
        public static final int artist_detail_schedule_alert_text = R.id.artist_detail_schedule_alert_text;
        public static final int artist_detail_schedule_date = R.id.artist_detail_schedule_date;
        public static final int artist_detail_schedule_day = R.id.artist_detail_schedule_day;
        public static final int artist_detail_schedule_event_stage = R.id.artist_detail_schedule_event_stage;
        public static final int artist_detail_schedule_event_type_container = R.id.artist_detail_schedule_event_type_container;
        public static final int artist_detail_schedule_multi_container = R.id.artist_detail_schedule_multi_container;
        public static final int artist_detail_schedule_multi_participants = R.id.artist_detail_schedule_multi_participants;
        public static final int artist_detail_schedule_register_container = R.id.artist_detail_schedule_register_container;
        public static final int artist_detail_schedule_reviews_container = R.id.artist_detail_schedule_reviews_container;
        public static final int artist_detail_schedule_stage_container = R.id.artist_detail_schedule_stage_container;
        public static final int artist_detail_schedule_tickets_container = R.id.artist_detail_schedule_tickets_container;
        public static final int artist_detail_schedule_tickets_remaining = R.id.artist_detail_schedule_tickets_remaining;
        public static final int artist_detail_schedule_time = R.id.artist_detail_schedule_time;
        public static final int artist_detail_schedule_write_review_container = R.id.artist_detail_schedule_write_review_container;
        public static final int artist_detail_view_more_text = R.id.artist_detail_view_more_text;
        public static final int artist_image_1 = R.id.artist_image_1;
        public static final int artist_image_2 = R.id.artist_image_2;
        public static final int artist_name_1 = R.id.artist_name_1;
        public static final int artist_name_2 = R.id.artist_name_2;
        public static final int btn_photobingo_official_rules = R.id.btn_photobingo_official_rules;
        public static final int btn_photobingo_prizes = R.id.btn_photobingo_prizes;
        public static final int btn_photobingo_use_generated_card = R.id.btn_photobingo_use_generated_card;
        /**
         * btn_photobingo_use_offical_card is spelled exactly as the R field is. The compiler
         * checks only the right side against R, so the left name just mirrors it and must be kept
         * in step by hand when the resource is renamed.
         */
        public static final int btn_photobingo_use_offical_card = R.id.btn_photobingo_use_offical_card;
        public static final int category_list = R.id.category_list;
        public static final int category_name = R.id.category_name;
        public static final int cell = R.id.cell;
        public static final int chart_course_header_text = R.id.chart_course_header_text;
        /**
         * Generic ids such as container and holder can appear in several layouts. The root
         * findViewById is called on decides which view is found, so calling it on an activity when
         * a fragment's view holds the match can return a different view.
         */
        public static final int container = R.id.container;
        /**
         * This is the app's own R.id.content. It is a different id from android.R.id.content, the
         * framework's content frame, because the two live in different packages' R classes and so
         * never compare equal.
         */
        public static final int content = R.id.content;
        public static final int content_frame = R.id.content_frame;
        public static final int countdown_view_flipper = R.id.countdown_view_flipper;
        public static final int details_app_id_value_textview = R.id.details_app_id_value_textview;
        public static final int details_expo_id_value_textview = R.id.details_expo_id_value_textview;
        public static final int details_facebook_app_id_value_textview = R.id.details_facebook_app_id_value_textview;
        public static final int details_facebook_token_value_textview = R.id.details_facebook_token_value_textview;
        public static final int details_news_feed_id_value_textview = R.id.details_news_feed_id_value_textview;
        public static final int details_presence_endpoint_value_textview = R.id.details_presence_endpoint_value_textview;
        public static final int details_presence_token_value_textview = R.id.details_presence_token_value_textview;
        public static final int details_push_feed_id_value_textview = R.id.details_push_feed_id_value_textview;
        public static final int developer_view_presence_details_toolbar = R.id.developer_view_presence_details_toolbar;
        public static final int developer_view_social_details_toolbar = R.id.developer_view_social_details_toolbar;
        public static final int discover_gradient = R.id.discover_gradient;
        /**
         * discover_item_FestTextView keeps the mixed case of its R field. Java field names are
         * case sensitive, so it must be written exactly this way at every use.
         */
        public static final int discover_item_FestTextView = R.id.discover_item_FestTextView;
        public static final int discover_item_ImageView = R.id.discover_item_ImageView;
        public static final int discover_item_btn = R.id.discover_item_btn;
        public static final int discover_item_likes_count = R.id.discover_item_likes_count;
        public static final int discover_item_likes_holder = R.id.discover_item_likes_holder;
        public static final int discover_play_button = R.id.discover_play_button;
        public static final int empty_layout = R.id.empty_layout;
        public static final int event_alert = R.id.event_alert;
        public static final int event_detail_get_directions = R.id.event_detail_get_directions;
        public static final int event_detail_read_more = R.id.event_detail_read_more;
        public static final int event_detail_set_alert = R.id.event_detail_set_alert;
        public static final int event_id = R.id.event_id;
        public static final int event_list_item_featured_image = R.id.event_list_item_featured_image;
        public static final int event_list_item_get_tickets = R.id.event_list_item_get_tickets;
        public static final int event_list_item_get_tickets_txt = R.id.event_list_item_get_tickets_txt;
        public static final int event_list_item_image = R.id.event_list_item_image;
        public static final int event_list_item_name = R.id.event_list_item_name;
        public static final int event_list_item_register = R.id.event_list_item_register;
        public static final int event_list_item_register_txt = R.id.event_list_item_register_txt;
        public static final int event_list_item_schedules = R.id.event_list_item_schedules;
        public static final int event_list_item_stage = R.id.event_list_item_stage;
        public static final int event_list_item_ticket_status = R.id.event_list_item_ticket_status;
        public static final int event_list_item_tickets_remaining = R.id.event_list_item_tickets_remaining;
        public static final int event_list_item_type = R.id.event_list_item_type;
        public static final int event_name = R.id.event_name;
        public static final int event_review_date = R.id.event_review_date;
        public static final int event_review_list_view = R.id.event_review_list_view;
        public static final int event_review_name = R.id.event_review_name;
        public static final int event_review_write_review_container = R.id.event_review_write_review_container;
        public static final int event_stage = R.id.event_stage;
        public static final int event_start_time = R.id.event_start_time;
        public static final int event_type_side_color = R.id.event_type_side_color;
        public static final int event_view_task = R.id.event_view_task;
        public static final int featured_events_activity_list_view = R.id.featured_events_activity_list_view;
        public static final int filter_category = R.id.filter_category;
        public static final int filter_layout = R.id.filter_layout;
        public static final int finished_continue_button = R.id.finished_continue_button;
        public static final int finished_continue_button_layout = R.id.finished_continue_button_layout;
        public static final int finished_layout = R.id.finished_layout;
        public static final int form_button = R.id.form_button;
        public static final int form_header_description_text = R.id.form_header_description_text;
        public static final int form_header_title_text = R.id.form_header_title_text;
        public static final int form_items = R.id.form_items;
        public static final int header_title_area = R.id.header_title_area;
        public static final int holder = R.id.holder;
        public static final int input = R.id.input;
        public static final int input_layout = R.id.input_layout;
        public static final int label = R.id.label;
        public static final int landing_twitter_hash = R.id.landing_twitter_hash;
        public static final int lineup_bar = R.id.lineup_bar;
        public static final int link_text = R.id.link_text;
        public static final int login = R.id.login;
        public static final int login_text = R.id.login_text;
        public static final int logout = R.id.logout;
        public static final int map_basic_empty = R.id.map_basic_empty;
        public static final int map_fragment_holder = R.id.map_fragment_holder;
        public static final int map_image = R.id.map_image;
        public static final int menu_clear_save = R.id.menu_clear_save;
        public static final int menu_gridview = R.id.menu_gridview;
        public static final int menu_map = R.id.menu_map;
        /**
         * Copies the same R field as id.menu_pins further down. Both fields hold one value, so
         * either one compares equal to a MenuItem id or view id set from R.id.menu_pins.
         */
        public static final int menu_pins = R.id.menu_pins;
        /**
         * Shares its name with LayoutIds.menu_share, but this is an R.id and that one is an
         * R.layout. The two values differ, and handing this one to LayoutInflater.inflate fails
         * with Resources.NotFoundException.
         */
        public static final int menu_share = R.id.menu_share;
        public static final int menu_spinner = R.id.menu_spinner;
        public static final int menu_tutorial = R.id.menu_tutorial;
        public static final int no_upcoming_events = R.id.no_upcoming_events;
        public static final int overlay_container = R.id.overlay_container;
        public static final int pager = R.id.pager;
        public static final int parking_list_btn = R.id.parking_list_btn;
        public static final int parking_traffic_btn = R.id.parking_traffic_btn;
        public static final int participant_1 = R.id.participant_1;
        public static final int participant_2 = R.id.participant_2;
        public static final int participants_grid_view = R.id.participants_grid_view;
        public static final int password_box = R.id.password_box;
        public static final int past_container = R.id.past_container;
        public static final int past_recycler_view = R.id.past_recycler_view;
        public static final int performer_detail_read_more = R.id.performer_detail_read_more;
        public static final int performer_detail_view_all = R.id.performer_detail_view_all;
        public static final int performer_header_image = R.id.performer_header_image;
        public static final int performer_name = R.id.performer_name;
        public static final int poi_explore_list_view = R.id.poi_explore_list_view;
        public static final int poi_explore_start_dialog_continue_btn = R.id.poi_explore_start_dialog_continue_btn;
        public static final int poi_explore_view_flipper = R.id.poi_explore_view_flipper;
        public static final int presence_details_beacon_logs_button = R.id.presence_details_beacon_logs_button;
        public static final int prof_hdr_details = R.id.prof_hdr_details;
        public static final int profile_collapsing_toolbar = R.id.profile_collapsing_toolbar;
        public static final int profile_display_container = R.id.profile_display_container;
        public static final int profile_toolbar = R.id.profile_toolbar;
        public static final int progressRoot = R.id.progressRoot;
        /**
         * progressRoot and progressText use camel case while most ids here use underscores. Each
         * field follows its own R name, so lookups have to use the exact spelling.
         */
        public static final int progressText = R.id.progressText;
        public static final int progress_spinner = R.id.progress_spinner;
        public static final int radio_button = R.id.radio_button;
        public static final int reviewed_date = R.id.reviewed_date;
        public static final int reviewed_stars = R.id.reviewed_stars;
        public static final int reviewed_text = R.id.reviewed_text;
        public static final int reviewed_title = R.id.reviewed_title;
        public static final int saved_pin_delete = R.id.saved_pin_delete;
        public static final int saved_pin_save = R.id.saved_pin_save;
        public static final int saved_pin_title = R.id.saved_pin_title;
        public static final int saved_pin_title_edit = R.id.saved_pin_title_edit;
        public static final int scan_success_unlocked_item = R.id.scan_success_unlocked_item;
        public static final int search_toolbar = R.id.search_toolbar;
        public static final int search_view = R.id.search_view;
        public static final int skip_button = R.id.skip_button;
        public static final int skip_layout = R.id.skip_layout;
        public static final int social_icon = R.id.social_icon;
        public static final int social_links_layout = R.id.social_links_layout;
        public static final int social_text = R.id.social_text;
        public static final int sort_by_name = R.id.sort_by_name;
        public static final int sort_by_type = R.id.sort_by_type;
        public static final int spinner = R.id.spinner;
        /**
         * An Android resource id packs a package part, a type part and an entry part. Ids of
         * different kinds never collide because their type parts differ. That keeps
         * IdRes.sponsor_banner and LayoutIds.sponsor_banner apart despite the shared name.
         */
        public static final int sponsor_banner = R.id.sponsor_banner;
        public static final int sponsor_image = R.id.sponsor_image;
        public static final int stage_list_item_image = R.id.stage_list_item_image;
        public static final int tabs = R.id.tabs;
        public static final int terms_and_conditions_items = R.id.terms_and_conditions_items;
        public static final int terms_and_conditions_label = R.id.terms_and_conditions_label;
        public static final int text = R.id.text;
        /**
         * The app's own text1 and text2 are distinct from android.R.id.text1 and text2, which
         * framework layouts such as simple_list_item_2 use. Looking up these fields in a framework
         * layout therefore returns null.
         */
        public static final int text1 = R.id.text1;
        public static final int text2 = R.id.text2;
        public static final int times_and_stages_stage_name = R.id.times_and_stages_stage_name;
        public static final int toggle = R.id.toggle;
        public static final int toggle_text = R.id.toggle_text;
        public static final int toolbar = R.id.toolbar;
        public static final int tour_detail_description = R.id.tour_detail_description;
        public static final int tour_detail_description_body = R.id.tour_detail_description_body;
        public static final int tour_detail_tickets_button = R.id.tour_detail_tickets_button;
        public static final int tour_detail_tickets_layout = R.id.tour_detail_tickets_layout;
        public static final int tour_social_layout = R.id.tour_social_layout;
        public static final int upcoming_container = R.id.upcoming_container;
        public static final int upcoming_dates_layout = R.id.upcoming_dates_layout;
        public static final int upcoming_events_recycler_view = R.id.upcoming_events_recycler_view;
        public static final int upcoming_recycler_view = R.id.upcoming_recycler_view;
        public static final int username_box = R.id.username_box;
        public static final int weather_current_day_condition_img = R.id.weather_current_day_condition_img;
        public static final int weather_current_day_condition_txt = R.id.weather_current_day_condition_txt;
        public static final int weather_current_day_date_txt = R.id.weather_current_day_date_txt;
        public static final int weather_current_day_day_txt = R.id.weather_current_day_day_txt;
        public static final int weather_current_day_location_txt = R.id.weather_current_day_location_txt;
        public static final int weather_current_day_rain_chance_txt = R.id.weather_current_day_rain_chance_txt;
        public static final int weather_current_day_temp_high_txt = R.id.weather_current_day_temp_high_txt;
        public static final int weather_current_day_temp_low_txt = R.id.weather_current_day_temp_low_txt;
        public static final int weather_current_day_temperature_far = R.id.weather_current_day_temperature_far;
        public static final int weather_current_day_temperature_txt = R.id.weather_current_day_temperature_txt;
        public static final int weather_list = R.id.weather_list;
        public static final int weather_list_item_date_day_txt = R.id.weather_list_item_date_day_txt;
        public static final int weather_list_item_date_txt = R.id.weather_list_item_date_txt;
        public static final int weather_list_item_rain_chance_txt = R.id.weather_list_item_rain_chance_txt;
        public static final int weather_list_item_temperature_high_txt = R.id.weather_list_item_temperature_high_txt;
        public static final int weather_list_item_temperature_img = R.id.weather_list_item_temperature_img;
        public static final int weather_list_item_temperature_low_txt = R.id.weather_list_item_temperature_low_txt;
        /**
         * Named like LayoutIds.weather_underground_banner, but this is the id of a view, not a
         * layout. It goes to findViewById, while the other goes to inflate, and swapping them
         * fails at run time.
         */
        public static final int weather_underground_banner = R.id.weather_underground_banner;
        public static final int when_spinner = R.id.when_spinner;
    }

    /**
     * Holds a single R.integer id, read with getInteger. The other integer ids sit in ConfigKey.
     * Which group a field is placed in changes nothing about its value or how it is read.
     */
    public static final class IntegerRes {
        /**
         * The configured number exists only in the integer resource. Changing it means editing
         * that XML value, because this field holds only the id used to look it up.
         */
        public static final int AP_NOW_AND_NEXT_SPEED = R.integer.AP_NOW_AND_NEXT_SPEED;
    }

    /**
     * Layout ids for setContentView and LayoutInflater.inflate. When the inflater in use is
     * LayoutInflaterWrapper, every view built from these layouts passes through ViewLocalizer as
     * it is created. Text and hints set from string resources in the XML are then read through the
     * localized context.
     */
    public static final class LayoutIds {
        public static final int artist_bio_activity = R.layout.artist_bio_activity;
        public static final int artist_detail_schedule = R.layout.artist_detail_schedule;
        public static final int artist_detail_view_more = R.layout.artist_detail_view_more;
        public static final int axs_activity_layout = R.layout.axs_activity_layout;
        public static final int axs_verify_account = R.layout.axs_verify_account;
        public static final int camera_activity = R.layout.camera_activity;
        public static final int chart_course_header = R.layout.chart_course_header;
        public static final int deeplink_activity_layout = R.layout.deeplink_activity_layout;
        public static final int developer_view_presence_details_fragment = R.layout.developer_view_presence_details_fragment;
        public static final int developer_view_social_details_fragment = R.layout.developer_view_social_details_fragment;
        public static final int event_list_item = R.layout.event_list_item;
        public static final int event_types_fragment = R.layout.event_types_fragment;
        public static final int featured_events_activity = R.layout.featured_events_activity;
        public static final int filter_dialog_fragment = R.layout.filter_dialog_fragment;
        public static final int filter_list_item = R.layout.filter_list_item;
        public static final int form_activity_layout = R.layout.form_activity_layout;
        public static final int form_edittext_layout = R.layout.form_edittext_layout;
        public static final int form_fragment = R.layout.form_fragment;
        public static final int form_multiline_edittext_layout = R.layout.form_multiline_edittext_layout;
        public static final int form_single_selection_layout = R.layout.form_single_selection_layout;
        public static final int form_terms_and_conditions_layout = R.layout.form_terms_and_conditions_layout;
        public static final int form_toggle_layout = R.layout.form_toggle_layout;
        public static final int lineup_activity = R.layout.lineup_activity;
        /**
         * Inflating a layout with a parent but attachToRoot false uses the parent only to build
         * layout params. The caller must then add the view itself, and forgetting to do so leaves
         * it off screen.
         */
        public static final int list_content = R.layout.list_content;
        public static final int list_separator_day = R.layout.list_separator_day;
        public static final int list_separator_default = R.layout.list_separator_default;
        public static final int list_separator_small = R.layout.list_separator_small;
        public static final int map_basic_activity = R.layout.map_basic_activity;
        public static final int map_pro_activity_v2 = R.layout.map_pro_activity_v2;
        public static final int map_pro_fest_legend = R.layout.map_pro_fest_legend;
        public static final int map_saved_pin_create = R.layout.map_saved_pin_create;
        public static final int map_saved_pin_edit = R.layout.map_saved_pin_edit;
        public static final int map_selector_banner = R.layout.map_selector_banner;
        /**
         * This layout resource's name matches IdRes.menu_share. The two ids differ in their type
         * part, so they never compare equal, and each one goes only to the API of its own kind.
         */
        public static final int menu_share = R.layout.menu_share;
        public static final int multilevel_map_list = R.layout.multilevel_map_list;
        public static final int my_schedule_login = R.layout.my_schedule_login;
        public static final int parking_buttons_layout = R.layout.parking_buttons_layout;
        public static final int parking_pro_activity_v2 = R.layout.parking_pro_activity_v2;
        public static final int participants_row = R.layout.participants_row;
        public static final int photo_bingo_landing_fragment = R.layout.photo_bingo_landing_fragment;
        public static final int poi_activity_layout = R.layout.poi_activity_layout;
        public static final int poi_explore_activity = R.layout.poi_explore_activity;
        public static final int poi_explore_start_dialog = R.layout.poi_explore_start_dialog;
        public static final int poi_fragment = R.layout.poi_fragment;
        public static final int profile_detail_about = R.layout.profile_detail_about;
        public static final int profile_detail_empty = R.layout.profile_detail_empty;
        public static final int profile_detail_review = R.layout.profile_detail_review;
        public static final int profile_event_review_activity = R.layout.profile_event_review_activity;
        public static final int social_link_item = R.layout.social_link_item;
        public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
        public static final int spinner_item = R.layout.spinner_item;
        /**
         * The layout counterpart of IdRes.sponsor_banner. Inflating this gives a view tree, and
         * the view inside that tree may itself carry the R.id of the same name.
         */
        public static final int sponsor_banner = R.layout.sponsor_banner;
        public static final int swipe_activity = R.layout.swipe_activity;
        public static final int times_and_stages_list_item = R.layout.times_and_stages_list_item;
        public static final int tour_detail_activity = R.layout.tour_detail_activity;
        public static final int tour_event_detail = R.layout.tour_event_detail;
        public static final int tour_event_view_all_activity = R.layout.tour_event_view_all_activity;
        public static final int tour_event_view_all_layout = R.layout.tour_event_view_all_layout;
        public static final int tour_performer_detail = R.layout.tour_performer_detail;
        public static final int tour_schedule_list_layout = R.layout.tour_schedule_list_layout;
        public static final int vendor_detail_review_item = R.layout.vendor_detail_review_item;
        public static final int weather_activity = R.layout.weather_activity;
        public static final int weather_list_item = R.layout.weather_list_item;
        /**
         * A layout id, even though IdRes has a field of the same name. A wrong import or group
         * prefix at a call site compiles fine but passes the wrong kind of id.
         */
        public static final int weather_underground_banner = R.layout.weather_underground_banner;
    }

    /**
     * Further layout ids, read the same way as those in LayoutIds. Inflation through
     * LayoutInflaterWrapper applies to these just as much, and the group name makes no difference.
     */
    public static final class LayoutRes {
        public static final int buy_tickets_layout = R.layout.buy_tickets_layout;
        public static final int count_down_layout = R.layout.count_down_layout;
        public static final int countdown_fragment = R.layout.countdown_fragment;
        public static final int custom_text = R.layout.custom_text;
        public static final int discover_item_view_v3 = R.layout.discover_item_view_v3;
        public static final int twitter_hash_layout = R.layout.twitter_hash_layout;
    }

    /**
     * Menu ids for MenuInflater.inflate, usually called in onCreateOptionsMenu. Inflating adds
     * items to the given Menu without clearing it, so inflating the same menu twice into one Menu
     * yields duplicate items unless clear() runs first.
     */
    public static final class MenuRes {
        public static final int map_menu_clear_saved = R.menu.map_menu_clear_saved;
        public static final int map_tutorial_menu = R.menu.map_tutorial_menu;
        /**
         * Copies the same R field as menu.pin_menu further down. Both names give one value, so
         * inflating either produces the same items.
         */
        public static final int pin_menu = R.menu.pin_menu;
        public static final int poi_detail_menu = R.menu.poi_detail_menu;
        /**
         * share_menu is an R.menu resource, while IdRes.menu_share and LayoutIds.menu_share are an
         * R.id and an R.layout. All three ids are distinct, and only this one can be passed to
         * MenuInflater.
         */
        public static final int share_menu = R.menu.share_menu;
        public static final int shared_gridview_menu = R.menu.shared_gridview_menu;
        public static final int spinner_menu = R.menu.spinner_menu;
        public static final int sponsor_menu = R.menu.sponsor_menu;
        public static final int when_menu = R.menu.when_menu;
    }

    /**
     * map_titles is opened with Resources.openRawResource. That returns an InputStream over the
     * file's bytes as packaged, with no parsing on the way. The caller must close the stream, and
     * any format the file has is up to the reading code.
     */
    public static final class RawRes {
        public static final int map_titles = R.raw.map_titles;
    }

    /**
     * String ids for getString and setText. getString(id, args) runs String.format with the
     * current locale. getString(id) without arguments returns the text with any placeholders left
     * as literal characters, so a format string needs the overload that takes arguments.
     */
    public static final class StringRes {
        public static final int AP_LINEUP_TITLE_LINEUP = R.string.AP_LINEUP_TITLE_LINEUP;
        public static final int AP_LINEUP_TITLE_MY_SCHEDULE = R.string.AP_LINEUP_TITLE_MY_SCHEDULE;
        public static final int AP_LINEUP_TITLE_PARTNERS = R.string.AP_LINEUP_TITLE_PARTNERS;
        public static final int AP_LINEUP_TITLE_STAGES = R.string.AP_LINEUP_TITLE_STAGES;
        public static final int AP_LINEUP_TITLE_TIMES = R.string.AP_LINEUP_TITLE_TIMES;
        public static final int AP_LINEUP_TITLE_TYPES = R.string.AP_LINEUP_TITLE_TYPES;
        public static final int AP_LINEUP_TITLE_WHATS_HOT = R.string.AP_LINEUP_TITLE_WHATS_HOT;
        public static final int AP_PRIZES_SHORTLINK = R.string.AP_PRIZES_SHORTLINK;
        public static final int AP_RULES_SHORTLINK = R.string.AP_RULES_SHORTLINK;
        public static final int AP_TICKET_DEEPLINK = R.string.AP_TICKET_DEEPLINK;
        /**
         * Resolved at each read like any string resource. A translated variant in a locale folder
         * would change the value that code builds from it, just as the two prefixes in ConfigKey
         * would.
         */
        public static final int GP_DB_NAME_PREFIX_USER = R.string.GP_DB_NAME_PREFIX_USER;
        public static final int GP_FESTIVAL_NAME = R.string.GP_FESTIVAL_NAME;
        public static final int GP_KEYS_SOUNDCLOUD_CLIENT_ID = R.string.GP_KEYS_SOUNDCLOUD_CLIENT_ID;
        public static final int GP_PROMOTER_GOOGLE_ANALYTICS_KEY = R.string.GP_PROMOTER_GOOGLE_ANALYTICS_KEY;
        public static final int GP_TAB_ACTIVITIES_LIST = R.string.GP_TAB_ACTIVITIES_LIST;
        public static final int all_categories = R.string.all_categories;
        public static final int all_days = R.string.all_days;
        /**
         * When the analytics_ strings are sent as event names or labels, the value sent is
         * whatever the current locale resolves. A translation of one of them therefore changes
         * what is reported.
         */
        public static final int analytics_action_artist_schedule = R.string.analytics_action_artist_schedule;
        public static final int analytics_action_authenticate = R.string.analytics_action_authenticate;
        public static final int analytics_action_click = R.string.analytics_action_click;
        public static final int analytics_action_native_form_click = R.string.analytics_action_native_form_click;
        public static final int analytics_action_native_form_submit = R.string.analytics_action_native_form_submit;
        public static final int analytics_action_native_share = R.string.analytics_action_native_share;
        public static final int analytics_action_poi_view = R.string.analytics_action_poi_view;
        public static final int analytics_action_scavenger_redeem = R.string.analytics_action_scavenger_redeem;
        public static final int analytics_action_scavenger_scan = R.string.analytics_action_scavenger_scan;
        public static final int analytics_action_scavenger_start_game = R.string.analytics_action_scavenger_start_game;
        public static final int analytics_action_view = R.string.analytics_action_view;
        public static final int analytics_category_artist_detail = R.string.analytics_category_artist_detail;
        public static final int analytics_category_artist_schedule = R.string.analytics_category_artist_schedule;
        public static final int analytics_category_artist_sharing = R.string.analytics_category_artist_sharing;
        public static final int analytics_category_artist_social = R.string.analytics_category_artist_social;
        public static final int analytics_category_bingo = R.string.analytics_category_bingo;
        public static final int analytics_category_buy_tickets = R.string.analytics_category_buy_tickets;
        public static final int analytics_category_discover_artist = R.string.analytics_category_discover_artist;
        public static final int analytics_category_discover_event = R.string.analytics_category_discover_event;
        public static final int analytics_category_discover_news = R.string.analytics_category_discover_news;
        public static final int analytics_category_discover_poi = R.string.analytics_category_discover_poi;
        public static final int analytics_category_event_detail = R.string.analytics_category_event_detail;
        public static final int analytics_category_event_sharing = R.string.analytics_category_event_sharing;
        public static final int analytics_category_games = R.string.analytics_category_games;
        public static final int analytics_category_native_form = R.string.analytics_category_native_form;
        public static final int analytics_category_parking_sharing = R.string.analytics_category_parking_sharing;
        public static final int analytics_category_poi = R.string.analytics_category_poi;
        public static final int analytics_category_radio = R.string.analytics_category_radio;
        public static final int analytics_category_sponsor = R.string.analytics_category_sponsor;
        public static final int analytics_category_stage_sharing = R.string.analytics_category_stage_sharing;
        public static final int analytics_category_weather = R.string.analytics_category_weather;
        public static final int analytics_label_click = R.string.analytics_label_click;
        public static final int analytics_label_get_directions = R.string.analytics_label_get_directions;
        public static final int analytics_label_marquee = R.string.analytics_label_marquee;
        public static final int analytics_label_native_form_sponsor_image = R.string.analytics_label_native_form_sponsor_image;
        public static final int analytics_label_native_form_submit = R.string.analytics_label_native_form_submit;
        /**
         * analytics_label_officail is spelled exactly as its R field is. It must be referenced
         * with that spelling, or the reference will not compile.
         */
        public static final int analytics_label_officail = R.string.analytics_label_officail;
        public static final int analytics_label_random = R.string.analytics_label_random;
        public static final int analytics_label_scavenger_hunt = R.string.analytics_label_scavenger_hunt;
        public static final int analytics_label_set_alert = R.string.analytics_label_set_alert;
        public static final int analytics_label_spotify_login = R.string.analytics_label_spotify_login;
        public static final int analytics_label_view_all_events = R.string.analytics_label_view_all_events;
        public static final int analytics_screen_artist_detail = R.string.analytics_screen_artist_detail;
        public static final int analytics_screen_scavenger_hunt_complete = R.string.analytics_screen_scavenger_hunt_complete;
        public static final int analytics_screen_scavenger_hunt_landing = R.string.analytics_screen_scavenger_hunt_landing;
        public static final int analytics_screen_scavenger_hunt_list = R.string.analytics_screen_scavenger_hunt_list;
        public static final int analytics_screen_scavenger_hunt_success = R.string.analytics_screen_scavenger_hunt_success;
        public static final int analytics_screen_stage_detail = R.string.analytics_screen_stage_detail;
        public static final int analytics_screen_tour_event_detail = R.string.analytics_screen_tour_event_detail;
        public static final int analytics_screen_tour_performer_detail = R.string.analytics_screen_tour_performer_detail;
        public static final int analytics_screen_tour_view_all_events = R.string.analytics_screen_tour_view_all_events;
        public static final int artist_alert_is_set = R.string.artist_alert_is_set;
        public static final int artist_detail_about_website = R.string.artist_detail_about_website;
        public static final int artist_detail_come_back_review = R.string.artist_detail_come_back_review;
        public static final int artist_detail_event_day = R.string.artist_detail_event_day;
        public static final int artist_detail_multi_artist_default_text = R.string.artist_detail_multi_artist_default_text;
        public static final int artist_detail_opening_tab = R.string.artist_detail_opening_tab;
        /**
         * artist_detail_other_event and artist_detail_other_events are two plain strings, not an
         * R.plurals resource. getQuantityString does not apply to them, so choosing between them
         * by count is left to the calling code.
         */
        public static final int artist_detail_other_event = R.string.artist_detail_other_event;
        public static final int artist_detail_other_events = R.string.artist_detail_other_events;
        public static final int artist_detail_view = R.string.artist_detail_view;
        public static final int artist_detail_view_less = R.string.artist_detail_view_less;
        public static final int artist_profile_about_play_soundcloud_button = R.string.artist_profile_about_play_soundcloud_button;
        public static final int artist_set_alert = R.string.artist_set_alert;
        public static final int axs_login = R.string.axs_login;
        public static final int axs_tickets = R.string.axs_tickets;
        public static final int axs_view_my_events = R.string.axs_view_my_events;
        public static final int camera_ok = R.string.camera_ok;
        /**
         * If this pattern goes to SimpleDateFormat, its letters follow that class's pattern
         * syntax. A translated copy of the string then changes the output format for that locale,
         * and an invalid pattern throws IllegalArgumentException when the formatter is built.
         */
        public static final int camera_timestamp_date_format = R.string.camera_timestamp_date_format;
        public static final int camera_title = R.string.camera_title;
        public static final int chart_course_header_finished = R.string.chart_course_header_finished;
        public static final int chart_course_header_in_progress = R.string.chart_course_header_in_progress;
        public static final int day_spinner_format_date = R.string.day_spinner_format_date;
        public static final int day_spinner_format_date_short = R.string.day_spinner_format_date_short;
        public static final int day_spinner_format_day = R.string.day_spinner_format_day;
        public static final int day_spinner_format_day_date = R.string.day_spinner_format_day_date;
        /**
         * The day_spinner_format_ strings are separate resources. Each translation has to keep the
         * same placeholders or pattern letters as the default, or formatting with the same
         * arguments breaks for that locale.
         */
        public static final int day_spinner_format_day_of_the_month = R.string.day_spinner_format_day_of_the_month;
        public static final int event_day_seperator_format = R.string.event_day_seperator_format;
        public static final int facebook = R.string.facebook;
        public static final int facebook_login_button_dialog = R.string.facebook_login_button_dialog;
        public static final int facebook_message_dialog = R.string.facebook_message_dialog;
        public static final int facebook_title_dialog = R.string.facebook_title_dialog;
        public static final int filter = R.string.filter;
        public static final int form_invalid_response = R.string.form_invalid_response;
        public static final int form_not_available = R.string.form_not_available;
        public static final int form_registration_successful = R.string.form_registration_successful;
        public static final int form_registration_unsuccessful = R.string.form_registration_unsuccessful;
        public static final int general_cancel = R.string.general_cancel;
        public static final int general_save = R.string.general_save;
        public static final int get_tickets_text = R.string.get_tickets_text;
        public static final int instagram = R.string.instagram;
        public static final int krux_label_action = R.string.krux_label_action;
        public static final int krux_label_artist = R.string.krux_label_artist;
        public static final int krux_label_festival_name = R.string.krux_label_festival_name;
        public static final int krux_label_schedule = R.string.krux_label_schedule;
        public static final int krux_label_sponsor = R.string.krux_label_sponsor;
        public static final int krux_page_artist_detail = R.string.krux_page_artist_detail;
        public static final int krux_page_sponsor = R.string.krux_page_sponsor;
        public static final int launch_settings_activity = R.string.launch_settings_activity;
        public static final int like_label = R.string.like_label;
        /**
         * like_label and likes_label are two strings rather than one plurals resource. The
         * count-based choice between them, for example one versus many, rests with the caller and
         * not with the resource system.
         */
        public static final int likes_label = R.string.likes_label;
        public static final int lineup_title = R.string.lineup_title;
        public static final int location_permission_denied = R.string.location_permission_denied;
        public static final int map_edit_pin = R.string.map_edit_pin;
        public static final int map_parking_tag = R.string.map_parking_tag;
        /**
         * Copies the same R field as string.map_title further down, so both fields hold one value
         * and resolve to the same text.
         */
        public static final int map_title = R.string.map_title;
        public static final int map_update_message = R.string.map_update_message;
        public static final int map_update_title = R.string.map_update_title;
        public static final int map_user_pin = R.string.map_user_pin;
        public static final int menu_dates_spinner_title = R.string.menu_dates_spinner_title;
        public static final int my_schedule_add = R.string.my_schedule_add;
        public static final int my_schedule_added = R.string.my_schedule_added;
        public static final int not_now = R.string.not_now;
        public static final int onboarding_register = R.string.onboarding_register;
        public static final int parking_detail_opening_tab = R.string.parking_detail_opening_tab;
        public static final int permissions_enable_location_permission = R.string.permissions_enable_location_permission;
        public static final int photobingo_title = R.string.photobingo_title;
        public static final int profile_no_description = R.string.profile_no_description;
        public static final int profile_share_message = R.string.profile_share_message;
        public static final int profile_share_message_facebook = R.string.profile_share_message_facebook;
        public static final int profile_share_message_sms = R.string.profile_share_message_sms;
        public static final int profile_share_message_twitter = R.string.profile_share_message_twitter;
        public static final int pull_to_refresh_pull_label = R.string.pull_to_refresh_pull_label;
        public static final int pull_to_refresh_refreshing_label = R.string.pull_to_refresh_refreshing_label;
        public static final int redeem_dialog_msg = R.string.redeem_dialog_msg;
        public static final int redeem_now = R.string.redeem_now;
        public static final int review_label = R.string.review_label;
        /**
         * review_label and reviews_label follow the same singular and plural split as the like
         * labels. They are chosen by the caller, not by getQuantityString.
         */
        public static final int reviews_label = R.string.reviews_label;
        public static final int scan_failed_dialog_message = R.string.scan_failed_dialog_message;
        public static final int scan_failed_dialog_title = R.string.scan_failed_dialog_title;
        public static final int scavenger_completed_title = R.string.scavenger_completed_title;
        public static final int scavenger_hunt_title = R.string.scavenger_hunt_title;
        public static final int scavenger_share_msg = R.string.scavenger_share_msg;
        public static final int scheduled_label = R.string.scheduled_label;
        public static final int seats_remaining_label = R.string.seats_remaining_label;
        public static final int settings_enable = R.string.settings_enable;
        public static final int settings_update_btn_txt = R.string.settings_update_btn_txt;
        public static final int soundcloud = R.string.soundcloud;
        public static final int spotify = R.string.spotify;
        public static final int spotify_login_failed = R.string.spotify_login_failed;
        public static final int stage_about = R.string.stage_about;
        public static final int stage_detail_opening_tab = R.string.stage_detail_opening_tab;
        public static final int stage_loading_events = R.string.stage_loading_events;
        public static final int sync_authfail_message_dialog = R.string.sync_authfail_message_dialog;
        public static final int sync_cancel_button_dialog = R.string.sync_cancel_button_dialog;
        public static final int sync_error_title_dialog = R.string.sync_error_title_dialog;
        public static final int sync_networkfail_message_dialog = R.string.sync_networkfail_message_dialog;
        public static final int sync_ok_button_dialog = R.string.sync_ok_button_dialog;
        public static final int sync_success_message_dialog = R.string.sync_success_message_dialog;
        public static final int sync_success_title_dialog = R.string.sync_success_title_dialog;
        public static final int sync_try_again_button_dialog = R.string.sync_try_again_button_dialog;
        /**
         * These dialog strings are looked up when the dialog is built. A locale change while a
         * dialog is showing does not update it until the dialog is created again.
         */
        public static final int syncapp_login_title_dialog = R.string.syncapp_login_title_dialog;
        public static final int tickets_title = R.string.tickets_title;
        public static final int today = R.string.today;
        public static final int tour_alert_is_set = R.string.tour_alert_is_set;
        public static final int tour_set_alert = R.string.tour_set_alert;
        public static final int twitter = R.string.twitter;
        public static final int twitter_share_string = R.string.twitter_share_string;
        public static final int view_all = R.string.view_all;
        public static final int view_past = R.string.view_past;
        public static final int watch_youtube = R.string.watch_youtube;
        public static final int weather_chance = R.string.weather_chance;
        public static final int weather_title = R.string.weather_title;
        public static final int yes = R.string.yes;
    }

    /**
     * Style ids for themed dialogs, for example as the themeResId argument of
     * AlertDialog.Builder(context, themeResId) or a Dialog constructor.
     * Theme_Dialog_Backgroundless is R's field name for a style whose XML name may use dots,
     * because aapt writes dots in resource names as underscores.
     */
    public static final class Style {
        public static final int FestAlertDialogTheme = R.style.FestAlertDialogTheme;
        public static final int Theme_Dialog_Backgroundless = R.style.Theme_Dialog_Backgroundless;
    }

    /**
     * FestTextView and FestView are int arrays of attribute ids, passed to obtainStyledAttributes.
     * The other fields are indexes into the TypedArray it returns, not resource ids. For example,
     * a.getBoolean(FestTextView_allCaps, false) reads allCaps from a TypedArray built with
     * FestTextView.
     */
    public static final class Styleable {
        public static final int[] FestTextView = R.styleable.FestTextView;
        public static final int FestTextView_allCaps = R.styleable.FestTextView_allCaps;
        public static final int FestTextView_applyColorToBackground = R.styleable.FestTextView_applyColorToBackground;
        public static final int FestTextView_applyColorToText = R.styleable.FestTextView_applyColorToText;
        /**
         * An index fits only the TypedArray built from its own array. FestTextView_tintColor and
         * FestView_tintColor are separate fields and may hold different numbers, so using one
         * against the other array can read the wrong attribute.
         */
        public static final int FestTextView_tintColor = R.styleable.FestTextView_tintColor;
        public static final int FestTextView_typeface = R.styleable.FestTextView_typeface;
        /**
         * A TypedArray returned by obtainStyledAttributes has to be recycled once reading is done,
         * because the framework pools these objects and expects them back.
         */
        public static final int[] FestView = R.styleable.FestView;
        public static final int FestView_applyColorToBackground = R.styleable.FestView_applyColorToBackground;
        public static final int FestView_applyColorToImage = R.styleable.FestView_applyColorToImage;
        public static final int FestView_applyColorToText = R.styleable.FestView_applyColorToText;
        /**
         * FestView_isEnabled is an index like the others. It is read with getBoolean on a
         * TypedArray built from FestView, and the default passed there applies when the XML leaves
         * the attribute out.
         */
        public static final int FestView_isEnabled = R.styleable.FestView_isEnabled;
        public static final int FestView_tintColor = R.styleable.FestView_tintColor;
    }

    /**
     * From here on the groups use lower-case names that match R's own inner classes. status_bar_ic
     * is the only drawable in this group, and every other drawable id lives in DrawableRes.
     */
    public static final class drawable {
        public static final int status_bar_ic = R.drawable.status_bar_ic;
    }

    public static final class id {
        /**
         * If drawer_right_stub names a ViewStub, findViewById finds it only until inflate replaces
         * it in the tree. After that, the inflated view carries the stub's inflatedId if one is
         * set, and otherwise keeps its own id.
         */
        public static final int drawer_right_stub = R.id.drawer_right_stub;
        public static final int menu_friends = R.id.menu_friends;
        public static final int menu_pins = R.id.menu_pins;
    }

    /**
     * map_pin_caddy_slide_over is inflated like any LayoutIds entry. Only the group it sits in
     * differs, and that has no effect on its value.
     */
    public static final class layout {
        public static final int map_pin_caddy_slide_over = R.layout.map_pin_caddy_slide_over;
    }

    /**
     * friend_menu and pin_menu are inflated with MenuInflater. pin_menu here equals
     * MenuRes.pin_menu, since both copy R.menu.pin_menu.
     */
    public static final class menu {
        public static final int friend_menu = R.menu.friend_menu;
        public static final int pin_menu = R.menu.pin_menu;
    }

    public static final class string {
        public static final int analytics_screen_map_pin_sidebar = R.string.analytics_screen_map_pin_sidebar;
        /**
         * If these two strings feed a NotificationChannel on API 26 and later, a notification
         * posted to a channel id that was never created is not shown. Channel creation must
         * therefore use the same id string that posting uses.
         */
        public static final int default_push_channel_id = R.string.default_push_channel_id;
        public static final int default_push_channel_name = R.string.default_push_channel_name;
        /**
         * Holds the same value as StringRes.map_title, because both copy R.string.map_title.
         * Changing the XML text changes what both fields resolve to.
         */
        public static final int map_title = R.string.map_title;
    }
}
