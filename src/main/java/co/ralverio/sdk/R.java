package co.ralverio.sdk;

public final class R {
	public static final class plurals {
		public static final int lokalise_placeholder_plural;

		static {
			lokalise_placeholder_plural = 0x7f0e0000;
		}
	}
	public static final class id {
		public static final int action0 = 0x7f090013;
		public static final int action_bar = 0x7f090014;
		public static final int action_bar_activity_content = 0x7f090015;
		public static final int action_bar_container = 0x7f090016;
		public static final int action_bar_root = 0x7f090017;
		public static final int action_bar_spinner = 0x7f090018;
		public static final int action_bar_subtitle = 0x7f090019;
		public static final int action_bar_title = 0x7f09001a;
		public static final int action_context_bar = 0x7f09001c;
		public static final int action_divider = 0x7f09001d;
		public static final int action_menu_divider = 0x7f09001f;
		public static final int action_menu_presenter = 0x7f090020;
		public static final int action_mode_bar = 0x7f090021;
		public static final int action_mode_bar_stub = 0x7f090022;
		public static final int action_mode_close_button = 0x7f090023;
		public static final int activity_chooser_view_content = 0x7f090027;
		public static final int add = 0x7f090028;
		public static final int alertTitle = 0x7f090031;
		public static final int always = 0x7f090036;
		public static final int beginning = 0x7f0900ac;
		public static final int bottom = 0x7f0900b4;
		public static final int buttonPanel = 0x7f0900dc;
		public static final int cancel_action = 0x7f0900ef;
		public static final int checkbox = 0x7f0900fb;
		public static final int chronometer = 0x7f0900ff;
		public static final int collapseActionView = 0x7f090103;
		public static final int contentPanel = 0x7f09011a;
		public static final int custom = 0x7f090129;
		public static final int customPanel = 0x7f09012a;
		public static final int decor_content_parent = 0x7f090130;
		public static final int default_activity_button = 0x7f090131;
		public static final int disableHome = 0x7f090179;
		public static final int edit_query = 0x7f0901b5;
		public static final int end = 0x7f0901bb;
		public static final int end_padder = 0x7f0901bc;
		public static final int expand_activities_button = 0x7f090202;
		public static final int expanded_menu = 0x7f090204;
		public static final int home = 0x7f090266;
		public static final int homeAsUp = 0x7f090267;
		public static final int icon = 0x7f09026c;
		public static final int ifRoom = 0x7f09026f;
		public static final int image = 0x7f090270;
		public static final int info = 0x7f090275;
		public static final int line1 = 0x7f090297;
		public static final int line3 = 0x7f090298;
		public static final int listMode = 0x7f0902ae;
		public static final int list_item = 0x7f0902b1;
		public static final int lokalise_type_menu_id;
		public static final int lokalise_type_preference_id;
		public static final int media_actions = 0x7f0902f7;
		public static final int middle = 0x7f090311;
		public static final int multiply = 0x7f090315;
		public static final int never = 0x7f090358;
		public static final int none = 0x7f090379;
		public static final int normal = 0x7f09037a;
		public static final int parentPanel = 0x7f0903b8;
		public static final int progress_circular = 0x7f09044e;
		public static final int progress_horizontal = 0x7f09044f;
		public static final int radio = 0x7f090464;
		public static final int screen = 0x7f0904c2;
		public static final int scrollIndicatorDown = 0x7f0904c4;
		public static final int scrollIndicatorUp = 0x7f0904c5;
		public static final int scrollView = 0x7f0904c6;
		public static final int search_badge = 0x7f0904cb;
		public static final int search_bar = 0x7f0904cc;
		public static final int search_button = 0x7f0904cd;
		public static final int search_close_btn = 0x7f0904ce;
		public static final int search_edit_frame = 0x7f0904cf;
		public static final int search_go_btn = 0x7f0904d0;
		public static final int search_mag_icon = 0x7f0904d1;
		public static final int search_plate = 0x7f0904d2;
		public static final int search_src_text = 0x7f0904d3;
		public static final int search_voice_btn = 0x7f0904d6;
		public static final int select_dialog_listview = 0x7f0904e4;
		public static final int shortcut = 0x7f09051b;
		public static final int showCustom = 0x7f09051c;
		public static final int showHome = 0x7f09051d;
		public static final int showTitle = 0x7f09051e;
		public static final int spacer = 0x7f090537;
		public static final int split_action_bar = 0x7f090540;
		public static final int src_atop = 0x7f090548;
		public static final int src_in = 0x7f090549;
		public static final int src_over = 0x7f09054a;
		public static final int status_bar_latest_event_content = 0x7f090557;
		public static final int submenuarrow = 0x7f09055f;
		public static final int submit_area = 0x7f090560;
		public static final int tabMode = 0x7f090567;
		public static final int text = 0x7f09056f;
		public static final int text2 = 0x7f090571;
		public static final int textSpacerNoButtons = 0x7f090572;
		public static final int time = 0x7f09058c;
		public static final int title = 0x7f0905c4;
		public static final int title_template = 0x7f0905c7;
		public static final int top = 0x7f0905cc;
		public static final int topPanel = 0x7f0905ce;
		public static final int up = 0x7f090660;
		public static final int useLogo = 0x7f090666;
		public static final int withText = 0x7f0906ba;
		public static final int wrap_content = 0x7f0906bc;

		static {
			lokalise_type_menu_id = 0x7f0902d2;
			lokalise_type_preference_id = 0x7f0902d3;
		}
	}
}
