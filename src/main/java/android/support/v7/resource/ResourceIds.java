/*
 * Holds fixed integer resource identifiers in three nested holders: view ids, styleable attribute
 * tables with index constants into them, and dimension ids. Nothing here computes a value; other
 * code reads these constants. For example, ItemTouchUIUtilImpl uses
 * ViewIds.item_touch_helper_previous_elevation as the key under which it keeps a view's elevation
 * in a view tag. Each value must match the id the resource system assigned, or a lookup resolves a
 * different resource or none.
 */
package android.support.v7.resource;

/**
 * Final, with only static nested holders, so it serves purely as a namespace for constants.
 */
public final class ResourceIds {
    /**
     * Some of these ids serve as view tag keys rather than ids for finding views.
     */
    public static final class ViewIds {
        public static final int action_container = 2131296283;
        public static final int action_divider = 2131296285;
        public static final int action_image = 2131296286;
        public static final int action_text = 2131296293;
        public static final int actions = 2131296294;
        public static final int async = 2131296415;
        public static final int blocking = 2131296431;
        public static final int chronometer = 2131296511;
        public static final int forever = 2131296824;
        public static final int icon = 2131296876;
        public static final int icon_group = 2131296877;
        public static final int info = 2131296885;
        public static final int italic = 2131296890;
        /**
         * Tag key: LollipopImpl stores a view's original Float elevation under it while the item
         * is active, and clearView sets it back to null.
         */
        public static final int item_touch_helper_previous_elevation = 2131296892;
        public static final int line1 = 2131296919;
        public static final int line3 = 2131296920;
        public static final int normal = 2131297146;
        public static final int notification_background = 2131297148;
        public static final int notification_main_column = 2131297153;
        public static final int notification_main_column_container = 2131297154;
        public static final int right_icon = 2131297426;
        public static final int right_side = 2131297427;
        public static final int text = 2131297647;
        public static final int text2 = 2131297649;
        public static final int time = 2131297676;
        public static final int title = 2131297732;
    }
    /**
     * Each int[] lists attribute ids in a fixed order, and each Name_attr int is a position in
     * that array. For example, FontFamily_fontProviderQuery = 5 is the last of FontFamily's six
     * entries.
     */
    public static final class StyleableIds {
        /**
         * These indexes, 0 through 10, select from the eleven-entry RecyclerView array declared
         * further down; they are listed here by name, not by index.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        /**
         * Six entries, matched by the FontFamily_ indexes 0 through 5. Reordering the array
         * without renumbering those indexes would read the wrong attribute.
         */
        public static final int[] FontFamily = new int[]{
            2130968785, 
			2130968786, 
			2130968787, 
			2130968788, 
			2130968789, 
			2130968790
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Three entries, indexed by FontFamilyFont_font (0), FontFamilyFont_fontStyle (1) and
         * FontFamilyFont_fontWeight (2).
         */
        public static final int[] FontFamilyFont = new int[]{
            2130968783, 
			2130968791, 
			2130968792
        };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
		
		/**
		 * Eleven entries: RecyclerView_android_orientation = 0 and
		 * RecyclerView_android_descendantFocusability = 1 point at the first two, and
		 * RecyclerView_stackFromEnd = 10 at the last.
		 */
		public static final int[] RecyclerView=new int[]{
            16842948, 16842993, 2130968774, 2130968775, 
			2130968776, 2130968777, 2130968778, 2130968832, 
			2130968911, 2130968934, 2130968940
        };
    }

    /**
     * These values are resource ids, not sizes, so getting a pixel size still needs a lookup
     * through Resources.
     */
    public static final class DimensionIds {
        public static final int compat_button_inset_horizontal_material = 2131165280;
        public static final int compat_button_inset_vertical_material = 2131165281;
        public static final int compat_button_padding_horizontal_material = 2131165282;
        public static final int compat_button_padding_vertical_material = 2131165283;
        public static final int compat_control_corner_material = 2131165284;
        public static final int notification_action_icon_size = 2131165377;
        public static final int notification_action_text_size = 2131165378;
        public static final int notification_big_circle_margin = 2131165379;
        public static final int notification_content_margin_start = 2131165380;
        public static final int notification_large_icon_height = 2131165381;
        public static final int notification_large_icon_width = 2131165382;
        public static final int notification_main_column_padding_top = 2131165383;
        public static final int notification_media_narrow_margin = 2131165384;
        public static final int notification_right_icon_size = 2131165385;
        public static final int notification_right_side_padding_top = 2131165386;
        public static final int notification_small_icon_background_padding = 2131165387;
        public static final int notification_small_icon_size_as_large = 2131165388;
        public static final int notification_subtext_size = 2131165389;
        public static final int notification_top_pad = 2131165390;
        public static final int notification_top_pad_large_text = 2131165391;
		
        /**
         * The fastscroll_ and item_touch_helper_ ids are listed after the notification ids but
         * carry lower values, so the listing order says nothing about id order.
         */
        public static final int fastscroll_default_thickness = 2131165344;
        public static final int fastscroll_margin = 2131165345;
        public static final int fastscroll_minimum_range = 2131165346;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165364;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165365;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165366;
    }
}
