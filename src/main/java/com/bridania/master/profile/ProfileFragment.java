/*
 * Builds the shared frame for profile screens: a collapsing toolbar header, a row of tabs and a
 * ViewFlipper holding one content container per tab, leaving the like, share and analytics
 * decisions to subclasses. onViewCreated loads the four tab labels and tags each container with
 * its label. Those labels are the keys that tie everything together: setupTabs builds tab views
 * tagged the same way, and switchTab shows the flipper child whose tag matches and restyles every
 * tab. The header, bio and sorting helpers must run after onViewCreated, since they use views and
 * labels looked up there.
 */
package com.bridania.master.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.AppConfig;
import com.bridania.master.config.ProfileSortTypeMap;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.FontSpan;
import com.bridania.master.util.FontType;
import com.bridania.master.view.FestTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Extends the BaseFragment and handles setting up the layout, tabs and header for profile screens
 */
public abstract class ProfileFragment extends BaseFragment {

	private final static String TAG = ProfileFragment.class.getSimpleName();
	/**
	 * Read by updateLikeButton to choose the filled or empty like icon; subclasses set it and then
	 * call updateLikeButton to show the change.
	 */
	protected boolean liked;

	/**
	 * Pairs a label with a numeric position so sortByOrder can arrange labels in ascending order.
	 */
	public final class SortItem {
		public String label;
		public int order;

		public SortItem(String label, int order) {
			this.label = label;
			this.order = order;
		}
	}

	/**
	 * Tag of the tab most recently tapped, set by the listener in setupTabs just before it calls
	 * selectTab.
	 */
	protected String clickedTag;
	/**
	 * Root views of the tabs that setupTabs recognised; switchTab walks this list to restyle each
	 * tab.
	 */
	private ArrayList<ViewGroup> tabViews;
	/**
	 * Per-tab views captured in setupTabs; a tab whose label never appeared there leaves its
	 * fields null, and switchTab only touches the fields of tabs in tabViews.
	 */
	private RelativeLayout scheduleUnselectedBg;
	private RelativeLayout aboutUnselectedBg;
	private RelativeLayout reviewsUnselectedBg;
	private RelativeLayout menuUnselectedBg;
	private RelativeLayout scheduleSelectedBg;
	private RelativeLayout aboutSelectedBg;
	private RelativeLayout reviewsSelectedBg;
	private RelativeLayout menuSelectedBg;
	private TextView scheduleTitle;
	private TextView reviewsTitle;
	private TextView menuTitle;
	private RelativeLayout scheduleTab;
	private RelativeLayout aboutTab;
	private RelativeLayout reviewsTab;
	private RelativeLayout menuTab;
	private FestTextView toolbarTitle;
	/**
	 * Extra height in pixels added by updateMinimumHeight, read once from a dimension resource in
	 * onViewCreated.
	 */
	private int scrollOffset;
	private CollapsingToolbarLayout collapsingToolbar;
	private ViewFlipper infoFlipper;
	private LinearLayout tabBar;
	private RelativeLayout headerLikes;
	private ImageView likeButton;
	/**
	 * Number of tabs from the last non-empty setupTabs call; the screen width is divided by it.
	 */
	private int tabCount;
	/**
	 * Filled from string resources in onViewCreated; they serve both as tab text and as the tags
	 * matched by switchTab.
	 */
	public String aboutLabel;
	public String scheduleLabel;
	public String reviewsLabel;
	public String menuLabel;
	/**
	 * The initializer runs while scheduleLabel is still null, so currentTab starts null and the
	 * first selectTab call always reaches switchTab.
	 */
	private String currentTab = scheduleLabel;
	protected ImageView headerImage;

	// layout containers, and their children
	public LinearLayout scheduleContainer;
	/**
	 * Each container carries its label as a tag, which is how switchTab finds it among the
	 * flipper's children.
	 */
	protected LinearLayout aboutContainer;
	protected LinearLayout reviewContainer;
	protected LinearLayout menuContainer;

	// about layout container
	protected ProfileWebView webView;
	protected TextView readMoreButton;
	protected View readMoreContainer;
	protected TextView aboutTitle;
	/**
	 * bioCollapsed records whether the bio currently shows the short form; bioExpandedEnabled,
	 * read from global config, decides whether toggleBio resizes the web view or only flips the
	 * button text.
	 */
	protected boolean bioExpandable;
	protected boolean bioCollapsed;
	public boolean bioExpandedEnabled;
	/**
	 * Makes sure the collapse decision in setupBio is made only once, for the first layout pass
	 * with a positive height.
	 */
	private boolean heightMeasured = false;

	public ProfileFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * The options menu is requested only when the fragment is created fresh, not when restored
	 * from saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			setHasOptionsMenu(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.profile_parent_activity, container, false);
		return view;
	}

	/**
	 * Labels must be loaded first, because the container tags below and every later tab lookup
	 * compare against them.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aboutLabel = getString(R.string.artist_about);
		reviewsLabel = getString(R.string.artist_reviews);
		scheduleLabel = getString(R.string.artist_schedule);
		menuLabel = getString(R.string.menu_title);

		collapsingToolbar = view.findViewById(R.id.profile_collapsing_toolbar);
		infoFlipper = view.findViewById(R.id.profile_info_view);
		tabBar = view.findViewById(R.id.profile_tab_bar);
		headerLikes = view.findViewById(R.id.profile_header_likes);
		headerImage = view.findViewById(R.id.prof_hdr_image_bg);
		likeButton = view.findViewById(R.id.profile_like_button);
		scheduleContainer = view.findViewById(R.id.profile_schedule_container);
		aboutContainer = view.findViewById(R.id.profile_about_container);
		reviewContainer = view.findViewById(R.id.profile_review_container);
		menuContainer =  view.findViewById(R.id.profile_menu_container);
		scheduleContainer.setTag(scheduleLabel);
		aboutContainer.setTag(aboutLabel);
		reviewContainer.setTag(reviewsLabel);
		menuContainer.setTag(menuLabel);

		// These casts require the host activity to be an AppCompatActivity. The action bar title
		// is blanked and the collapsing titles made transparent, so the only visible title is
		// toolbarTitle, which setTitle fills in.
		final Toolbar toolbar = view.findViewById(R.id.profile_toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
		toolbarTitle = view.findViewById(R.id.toolbar_title);

		collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
		collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);

		scrollOffset = (int) getResources().getDimension(R.dimen.profile_header_scroll_offset);
		tabViews = new ArrayList<>();
		// Only the like button is passed here; onClick below sends it to onLikeClicked.
		setClickListeners(new int[]{R.id.profile_like_button});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.profile_menu, menu);
		// Subclasses that cannot share get the share item removed from the inflated menu.
		if (!canShare()) {
			menu.removeItem(R.id.menu_share);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		int id = item.getItemId();
		if (id == R.id.menu_share) {
			onClickShare();
			handled = true;
		} else {
			// Any item other than share, such as home/up, is left to the base class.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {

		// the like button is handled here, everything else by the base class
		if (v.getId() == R.id.profile_like_button) {
			onLikeClicked();
		} else {
			super.onClick(v);
		}

	}

	/**
	 * Decides in updateLikeButton whether the like area is shown at all.
	 */
	public abstract boolean isLikeable();

	public abstract boolean canShare();

	public abstract void onClickShare();

	/**
	 * Called when the like button registered in onViewCreated is tapped.
	 */
	public void onLikeClicked() {
		// Does nothing by default; subclasses may override.
	}

	public void onClickMap() {
		Intent i = new Intent(getActivity(), MapTabActivity.class);
		startActivity(i);
	}

	/**
	 * An empty list hides the tab bar container and returns before tabCount is touched, so the
	 * division below never sees zero. Each tab gets an equal share of the screen width: with 1080
	 * pixels and three labels each tab is 360 pixels wide. Schedule, reviews and menu labels must
	 * equal their label ignoring case. A label only has to contain aboutLabel to count as the
	 * about tab, and the check for it is case-sensitive. A label that matches none of the four is
	 * still added to the bar, but it gets no tag and is not tracked in tabViews.
	 */
	public final void setupTabs(ArrayList<String> tabList) {

		if (tabList.size() == 0) {
			((LinearLayout)getView().findViewById(R.id.tab_bar_container)).setVisibility(View.GONE);
			return;
		} else {
			tabBar.removeAllViews();
		}

		tabCount = tabList.size();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels / tabCount;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);

		for (String label : tabList) {
			// Inflated without a parent; the layout params are supplied later in addView instead.
			final View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_tab_item, null);
			TabHolder tab = new TabHolder(tabView);
			tab.title.setText(label);
			if (label.equalsIgnoreCase(scheduleLabel)) {
				tabView.setTag(scheduleLabel);
				scheduleTab = (RelativeLayout) tabView;
				scheduleSelectedBg = tab.selectedBg;
				scheduleUnselectedBg = tab.unselectedBg;
				scheduleTitle = tab.title;
				tabViews.add(scheduleTab);
			} else if (label.contains(aboutLabel)) {
				tabView.setTag(aboutLabel);
				aboutTab = (RelativeLayout) tabView;
				aboutSelectedBg = tab.selectedBg;
				aboutUnselectedBg = tab.unselectedBg;
				aboutTitle = tab.title;
				tabViews.add(aboutTab);
			} else if (label.equalsIgnoreCase(reviewsLabel)) {
				tabView.setTag(reviewsLabel);
				reviewsTab = (RelativeLayout) tabView;
				reviewsSelectedBg = tab.selectedBg;
				reviewsUnselectedBg = tab.unselectedBg;
				reviewsTitle = tab.title;
				tabViews.add(reviewsTab);
			}else if (label.equalsIgnoreCase(menuLabel)) {
				tabView.setTag(menuLabel);
				menuTab = (RelativeLayout) tabView;
				menuSelectedBg = tab.selectedBg;
				menuUnselectedBg = tab.unselectedBg;
				menuTitle = tab.title;
				tabViews.add(menuTab);
			}
			scheduleContainer.setTag(scheduleLabel);
			aboutContainer.setTag(aboutLabel);
			reviewContainer.setTag(reviewsLabel);
			menuContainer.setTag(menuLabel);

			// The tag is read from the tab at click time, so the listener always reports the label
			// it was given above.
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedTag = (String) tabView.getTag();
					selectTab(clickedTag);
				}
			});
			// Every tab shares the same params object, which is safe here because all tabs use the
			// same width.
			tabBar.addView(tabView, params);
		}

	}

	/**
	 * Call after changing liked or anything that isLikeable depends on; the header like area is
	 * hidden entirely when the profile is not likeable.
	 */
	protected final void updateLikeButton() {

		if (isLikeable()) {
			headerLikes.setVisibility(View.VISIBLE);
			if (liked) {
				likeButton.setImageResource(R.drawable.artist_like_btn_s);
			} else {
				likeButton.setImageResource(R.drawable.artist_like_btn_u);
			}
		} else {
			headerLikes.setVisibility(View.GONE);
		}
	}

	/**
	 * Tapping the tab that is already showing does nothing, which also avoids sending a duplicate
	 * analytics event.
	 */
	public final void selectTab(String tag) {
		if (!tag.equals(currentTab)) {
			switchTab(tag);
		}
	}

	/**
	 * Logs a UI click whose label is the subclass label plus the tag, for example
	 * getAnalyticsLabel() "Artist" and tag "About" give "Artist About". It then shows the first
	 * flipper child with exactly that tag and restyles every known tab. The selected tab shows its
	 * highlight bar and hides the plain one. The others keep their highlight bar as INVISIBLE
	 * rather than GONE, which keeps the space it takes in the layout.
	 */
	public final void switchTab(String tag) {

		if (getActivity()!=null){
			AnalyticsTracker.trackEventWithLabel(getActivity(),getString(R.string.analytics_category_ui_action),getString(R.string.analytics_action_click),getAnalyticsLabel()+" "+tag);
		}

		// Every flipper child needs a non-null tag, since getTag() is dereferenced; children are
		// compared with exact equality, unlike the case-insensitive checks in the tab loop.
		for (int i = 0; i < infoFlipper.getChildCount(); i++) {
			if (infoFlipper.getChildAt(i).getTag().equals(tag)) {
				infoFlipper.getChildAt(i).setVisibility(View.VISIBLE);
				infoFlipper.setDisplayedChild(i);
				currentTab = tag;
				break;
			}
		}



		for (ViewGroup tab : tabViews) {
			if (tab.getTag().equals(scheduleLabel)) {
				if (tag.equalsIgnoreCase(scheduleLabel)) {
					scheduleSelectedBg.setVisibility(View.VISIBLE);
					scheduleUnselectedBg.setVisibility(View.GONE);
					scheduleTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);

				} else {
					scheduleSelectedBg.setVisibility(View.INVISIBLE);
					scheduleUnselectedBg.setVisibility(View.VISIBLE);
					scheduleTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);

				}
			} else if (tab.getTag().equals(aboutLabel)) {
				if (tag.equalsIgnoreCase(aboutLabel)) {
					aboutSelectedBg.setVisibility(View.VISIBLE);
					aboutUnselectedBg.setVisibility(View.GONE);
					aboutTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);

				} else {
					aboutSelectedBg.setVisibility(View.INVISIBLE);
					aboutUnselectedBg.setVisibility(View.VISIBLE);
					aboutTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);

				}
			} else if (tab.getTag().equals(reviewsLabel)) {
				if (tag.equalsIgnoreCase(reviewsLabel)) {
					reviewsSelectedBg.setVisibility(View.VISIBLE);
					reviewsUnselectedBg.setVisibility(View.GONE);
					reviewsTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				} else {
					reviewsSelectedBg.setVisibility(View.INVISIBLE);
					reviewsUnselectedBg.setVisibility(View.VISIBLE);
					reviewsTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}
			}else if (tab.getTag().equals(menuLabel)) {
				if (tag.equalsIgnoreCase(menuLabel)) {
					menuSelectedBg.setVisibility(View.VISIBLE);
					menuUnselectedBg.setVisibility(View.GONE);
					menuTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				} else {
					menuSelectedBg.setVisibility(View.INVISIBLE);
					menuUnselectedBg.setVisibility(View.VISIBLE);
					menuTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}
			}
		}
		// Set even when no flipper child matched, so a later selectTab with the same tag is
		// skipped.
		currentTab = tag;

	}

	/**
	 * Looks up the three views of one tab item and paints the selected bar with the app's
	 * configured highlight color.
	 */
	private static final class TabHolder {

		public final RelativeLayout selectedBg;
		public final RelativeLayout unselectedBg;
		public final TextView title;

		public TabHolder(View root) {
			selectedBg = root.findViewById(R.id.prof_tab_bar_s);
			selectedBg.setBackgroundColor(AppSettings.getAppConfig().getHighlightColor());
			unselectedBg = root.findViewById(R.id.prof_tab_bar_u);
			title = root.findViewById(R.id.prof_tab_title);
		}
	}

	/**
	 * Requires the fragment view to exist. The rating bar takes the rating as given, and the label
	 * uses the singular string only for exactly one review, so 0 and 5 both use the plural string,
	 * for example "5 " plus the plural word.
	 */
	public final void setHeaderRating(String title, int rating, int reviewCount) {

		final View displayView = getView().findViewById(R.id.profile_display_container);
		HeaderHolder holder = new HeaderHolder(displayView);

		setTitle(title);
		holder.ratingsContainer.setVisibility(View.VISIBLE);
		holder.ratingBar.setRating(rating);
		if (reviewCount == 1) {
			holder.ratingLabel.setText("1 " + getActivity().getString(R.string.artist_review));
		} else {
			holder.ratingLabel.setText(reviewCount + " " + getActivity().getString(R.string.artist_reviews));
		}

	}

	/**
	 * Returns null when the view is gone. Two holders are built: the one rooted at the display
	 * container has its likes text hidden and is returned to the caller. The one rooted at the
	 * title area is used for the detail lines. An empty secondary text leaves that line's current
	 * visibility unchanged.
	 */
	public final HeaderHolder setHeaderDetails(String detailsTitle, String detailsPrimary, String detailsSecondary) {

		HeaderHolder headerHolder;

		if (getView()==null) return null;

		final View displayView = getView().findViewById(R.id.profile_display_container);
		headerHolder = new HeaderHolder(displayView);

		final View headerView = getView().findViewById(R.id.header_title_area);
		HeaderHolder holder = new HeaderHolder(headerView);

		setTitle(detailsTitle);
		holder.details.setText(detailsPrimary);
		if (!TextUtils.isEmpty(detailsSecondary)) {
			holder.detailsSecondary.setText(detailsSecondary);
			holder.detailsSecondary.setVisibility(View.VISIBLE);
		}
		headerHolder.likesText.setVisibility(View.GONE);

		return headerHolder;
	}

	/**
	 * Makes the content area at least tall enough to fill the screen once the header scrolls away.
	 * For example, a 1920 screen, 100 offset, 600 header and 120 tab bar give 1920 + 100 - 720 =
	 * 1300 pixels.
	 */
	public final void updateMinimumHeight() {
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		float headerHeight = getResources().getDimension(R.dimen.profile_header_display_height);
		float tabBarHeight = getResources().getDimension(R.dimen.profile_tab_bar_height);
		float minimumHeight = screenHeight + scrollOffset - (headerHeight + tabBarHeight);
		infoFlipper.setMinimumHeight((int) minimumHeight);
	}

	/**
	 * A view that still has a parent cannot be added to another ViewGroup, so it is detached
	 * first; addAboutView and addReviewView do not do this, so callers must pass views without a
	 * parent.
	 */
	public final void addScheduleView(View scheduleEntry) {
		if (scheduleEntry.getParent() != null) {
			((ViewGroup) scheduleEntry.getParent()).removeView(scheduleEntry);
		}
		scheduleContainer.addView(scheduleEntry);
	}
	public final void addMenuView(View menuEntry) {
		if (menuEntry.getParent() != null) {
			((ViewGroup) menuEntry.getParent()).removeView(menuEntry);
		}
		menuContainer.addView(menuEntry);
	}
	public final ViewGroup getMenuContainer() {
		return menuContainer;
	}
	public final void addAboutView(View aboutEntry) {
		aboutContainer.addView(aboutEntry);
	}

	public final void addReviewView(View reviewEntry) {
		reviewContainer.addView(reviewEntry);
	}

	/**
	 * The base title is cleared so only toolbarTitle shows text. Case and typeface come from the
	 * action bar title style: caseType 1 upper-cases, 2 lower-cases, and any other value leaves
	 * the text alone. A typeface of -1 or a code FontType does not recognise gives no font span.
	 * title must not be null, since toString is called on it.
	 */
	@Override
	public final void setTitle(CharSequence title) {
		super.setTitle("");
		String android40LG = "LG";
		String android42LG = "VS870 4G";

		// check for type attrs
		int caseType;
		int fontType;

		final int[] ATTRS = {R.attr.caseType, R.attr.typeface};
		// The TypedArray is recycled as soon as both attributes are read; the values are plain
		// ints, so they stay valid after recycle.
		final TypedArray a = getActivity().obtainStyledAttributes(R.style.actionBarTitleTextStyle, ATTRS);

		caseType = a.getInt(0, 0);
		fontType = a.getInt(1, -1);
		a.recycle();

		switch (caseType) {
		case 1:
			title = title.toString().toUpperCase(Locale.getDefault());
			break;

		case 2:
			title = title.toString().toLowerCase(Locale.getDefault());
			break;

		}

		// On API 16, devices whose model starts with "LG" or is exactly "VS870 4G" skip the font
		// span and get plain text.
		boolean broken = (android.os.Build.MODEL.startsWith(android40LG) || android42LG.equals(android.os.Build.MODEL)) && android.os.Build.VERSION.SDK_INT == 16;

		if (!broken) {
			FontType ft = FontType.fromCode(fontType);
			if (ft != null) {
				Spannable spannable = new SpannableString(title);
				spannable.setSpan(new FontSpan(getActivity(), ft), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				title = spannable;
			}
		}
		toolbarTitle.setText(title);

	}

	/**
	 * The collapse decision waits for the web view to have a real height. Each global layout posts
	 * a check 100 ms later. The first check with a positive height either clamps the view to 315
	 * pixels and shows the read-more button, or sets wrap content and hides the button. The
	 * listener stays registered, so later layouts repeat the check, but heightMeasured limits the
	 * decision to the first one. Each positive-height check also makes the about section visible.
	 */
	public final void setupBio(final AboutHolder holder) {
		final String readMore = getString(R.string.artist_read_more);
		final String readLess = getString(R.string.artist_read_less);
		bioExpandedEnabled = AppSettings.getGlobalConfig().getBoolean(R.bool.GP_PROFILE_BIO_EXPANDED_ENABLED);

		webView = holder.webView;
		readMoreButton = holder.readMore;
		readMoreContainer = holder.readMoreContainer;
		final LinearLayout aboutRoot = holder.aboutRoot;

		webView.getViewTreeObserver().addOnGlobalLayoutListener(
		        new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
			        public void onGlobalLayout() {
			        	// The Handler is created inside the layout callback, so it runs the
			        	// delayed check on that callback's thread.
			        	new Handler().postDelayed(new Runnable() {

			                @Override
			                public void run() {
			            		int measuredHeight = webView.getHeight();
			            		final int pixelHeight = 315;
			            		
				                if(measuredHeight > 0){
				    				if (!heightMeasured){
					                	heightMeasured = true;

										if (measuredHeight > pixelHeight) {

											webView.getLayoutParams().height = pixelHeight;
											webView.setLayoutParams(webView.getLayoutParams());

											bioCollapsed = true;
											readMoreButton.setText(readMore);
											readMoreButton.setVisibility(View.VISIBLE);
											readMoreContainer.setClickable(true);

										} else {

											webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
											webView.setLayoutParams(webView.getLayoutParams());

											bioCollapsed = false;
											readMoreButton.setVisibility(View.GONE);
											readMoreContainer.setClickable(false);
										}
				    				}
				    				aboutRoot.setVisibility(View.VISIBLE);
				                }

			                }
			            }, 100);
			            
			        }
				
		        });
	}

	/**
	 * Returns at once when passed true. If bioExpandedEnabled is false, the web view switches
	 * between wrap content and the fixed 315-pixel height, together with the button text. If it is
	 * true, only the button text and bioCollapsed change, and the view's height is left as it is.
	 * setupBio must have run first, since webView and readMoreButton are set there.
	 */
	public final void toggleBio(boolean areUBeingClicked) {
		if (areUBeingClicked) {
			return;
		}

		final String readMore = getString(R.string.artist_read_more);
		final String readLess = getString(R.string.artist_read_less);
		if (!bioExpandedEnabled) {

			if (bioCollapsed) {
				webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				webView.setLayoutParams(webView.getLayoutParams());
				readMoreButton.setText(readLess);
				bioCollapsed = false;
			} else {
				webView.getLayoutParams().height = 315;
				webView.setLayoutParams(webView.getLayoutParams());
				readMoreButton.setText(readMore);
				bioCollapsed = true;
			}

		} else {

			if (bioCollapsed) {
				readMoreButton.setText(readLess);
				bioCollapsed = false;
			} else {
				readMoreButton.setText(readMore);
				bioCollapsed = true;
			}
		}

	}

	/**
	 * Looks up every header view under the given root; findViewById returns null for any id the
	 * root does not contain, so which fields are usable depends on the root passed in.
	 */
	public static final class HeaderHolder {
		public final ImageView headerImage;
		public final TextView details;
		public final TextView detailsSecondary;
		public final TextView likesText;
		public final ViewGroup ratingsContainer;
		public final RatingHolder ratingBar;
		public final TextView ratingLabel;

		public HeaderHolder(View root) {
			headerImage = root.findViewById(R.id.prof_hdr_image_bg);
			details = root.findViewById(R.id.prof_hdr_details);
			detailsSecondary = root.findViewById(R.id.prof_hdr_details_b);
			likesText = root.findViewById(R.id.prof_hdr_likes_txt);
			ratingsContainer = root.findViewById(R.id.prof_hdr_ratings_container);
			ratingBar = root.findViewById(R.id.prof_hdr_rating);
			ratingLabel = root.findViewById(R.id.prof_hdr_rating_lbl);
		}
	}

	/**
	 * Looks up every view of the about layout under the given root; setupBio reads aboutRoot,
	 * webView, readMore and readMoreContainer from it.
	 */
	public static final class AboutHolder {

		public final LinearLayout aboutRoot;
		public final LinearLayout emptyContainer;

		public final RelativeLayout mapContainer;
		public final ImageView mapImage;
		public final TextView mapText;

		public final ProfileWebView webView;
		public final TextView readMore;
		public final RelativeLayout readMoreContainer;

		public final RelativeLayout soundcloudContainer;
		public final ImageView soundcloudImage;
		public final TextView soundcloudText;

		public final RelativeLayout spotifyContainer;
		public final ImageView spotifyImage;
		public final TextView spotifyText;

		public final RelativeLayout videoContainer;
		public final ImageView videoImage;
		public final TextView videoText;

		public final RelativeLayout twitterContainer;
		public final ImageView twitterImage;
		public final TextView twitterText;

		public final RelativeLayout facebookContainer;
		public final ImageView facebookImage;
		public final TextView facebookText;

		public final RelativeLayout websiteContainer;

		public final RelativeLayout poiContainer;
		public final TextView poiText;
		
		public final RelativeLayout addressContainer;
		public final TextView addressText;
		
		public final RelativeLayout instagramContainer;
		public final ImageView instagramImage;
		public final TextView instagramText;

		public AboutHolder(View root) {

			aboutRoot = root.findViewById(R.id.artist_detail_about_root);
			emptyContainer = root.findViewById(R.id.artist_detail_about_empty_container);
			mapContainer = root.findViewById(R.id.artist_detail_about_map_container);
			mapImage = root.findViewById(R.id.artist_detail_about_map_img);
			mapText = root.findViewById(R.id.artist_detail_about_map_txt);

			webView = root.findViewById(R.id.artist_detail_about_webview_s);
			readMore = root.findViewById(R.id.artist_detail_about_read_more);
			readMoreContainer = root.findViewById(R.id.artist_detail_about_read_container);

			soundcloudContainer = root.findViewById(R.id.artist_detail_about_soundcloud_container);
			soundcloudImage = root.findViewById(R.id.artist_detail_about_soundcloud_img);
			soundcloudText = root.findViewById(R.id.artist_detail_about_soundcloud_txt);

			spotifyContainer = root.findViewById(R.id.artist_detail_about_spotify_container);
			spotifyImage = root.findViewById(R.id.artist_detail_about_spotify_img);
			spotifyText = root.findViewById(R.id.artist_detail_about_spotify_txt);
			
			videoContainer = root.findViewById(R.id.artist_detail_about_video_container);
			videoImage = root.findViewById(R.id.artist_detail_about_video_img);
			videoText = root.findViewById(R.id.artist_detail_about_video_txt);

			twitterContainer = root.findViewById(R.id.artist_detail_about_twitter_container);
			twitterImage = root.findViewById(R.id.artist_detail_about_twitter_img);
			twitterText = root.findViewById(R.id.artist_detail_about_twitter_txt);

			facebookContainer = root.findViewById(R.id.artist_detail_about_facebook_container);
			facebookImage = root.findViewById(R.id.artist_detail_about_facebook_img);
			facebookText = root.findViewById(R.id.artist_detail_about_facebook_txt);

			websiteContainer = root.findViewById(R.id.artist_detail_about_website_container);

			poiContainer = root.findViewById(R.id.artist_detail_about_poi_container);
			poiText = root.findViewById(R.id.artist_detail_about_poi_txt);
			
			addressContainer = root.findViewById(R.id.artist_detail_about_address_container);
			addressText = root.findViewById(R.id.artist_detail_about_address_txt);
			
			instagramContainer = root.findViewById(R.id.artist_detail_about_instagram_container);
			instagramImage = root.findViewById(R.id.artist_detail_about_instagram_img);
			instagramText = root.findViewById(R.id.artist_detail_about_instagram_txt);
		}

	}

	/**
	 * Sorts the list in place into ascending order. Orders 3, 1, 2 become 1, 2, 3, and items with
	 * equal order keep their relative position because Collections.sort is stable. The raw
	 * Comparator casts each element, so the list must hold only SortItem.
	 */
	public final void sortByOrder(final List<SortItem> list) {
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				SortItem left = (SortItem) lhs;
				SortItem right = (SortItem) rhs;

				if (right.order < left.order) {
					return 1;
				} else if (right.order > left.order) {
					return -1;
				}

				return 0;
			}
		});

	}

	/**
	 * Prefix for the analytics label sent by switchTab.
	 */
	public abstract String getAnalyticsLabel();

	/**
	 * type is 1-based, so type 1 reads sortTypeMap[0], and the mapped code picks which config
	 * integer to return. Any code outside 1 to 12 yields Integer.MAX_VALUE, which as an order in
	 * sortByOrder sorts no earlier than any other value.
	 */
	protected static int getSortLabelRes(int type) {
		int resId;
		final AppConfig config = AppSettings.getAppConfig();

		// the type is mapped to its case through the config's sort type table
		switch (ProfileSortTypeMap.sortTypeMap[type - 1]) {
		case 1:
			resId = config.getInteger(R.integer.AP_PROFILE_ARTIST_SORT_ABOUT);
			break;

		case 2:
			resId = config.getInteger(R.integer.AP_PROFILE_ARTIST_SORT_SCHEDULE);
			break;

		case 3:
			resId = config.getInteger(R.integer.AP_PROFILE_ARTIST_SORT_SHARE);
			break;
			
		case 4:
			resId = config.getInteger(R.integer.AP_PROFILE_POI_SORT_MENU);
			break;

		case 5:
			resId = config.getInteger(R.integer.AP_PROFILE_POI_SORT_ABOUT);
			break;

		case 6:
			resId = config.getInteger(R.integer.AP_PROFILE_POI_SORT_SHARE);
			break;

		case 7:
			resId = config.getInteger(R.integer.AP_PROFILE_POI_SORT_SHARE);
			break;

		case 8:
			resId = config.getInteger(R.integer.AP_PROFILE_STAGE_SORT_SCHEDULE);
			break;

		case 9:
			resId = config.getInteger(R.integer.AP_PROFILE_STAGE_SORT_ABOUT);
			break;

		case 10:
			resId = config.getInteger(R.integer.AP_PROFILE_STAGE_SORT_SHARE);
			break;

		case 11:
			resId = config.getInteger(R.integer.AP_PROFILE_PARKING_SORT_ABOUT);
			break;

		case 12:
			resId = config.getInteger(R.integer.AP_PROFILE_PARKING_SORT_SHARE);
			break;

		default:
			resId = Integer.MAX_VALUE;
		}

		return resId;
	}

}
