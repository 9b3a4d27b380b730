/*
 * Exercises the retail tabs, vendor detail, reviews, My Menu, hidden POIs and POI explore screens
 * on the bundled festival data. Setup applies a local backend to the app, then starts fresh
 * databases and imports the bundled package, so every test sees the same POIs and menu items.
 * Background work such as loading lists and sending reviews is awaited with await, which idles the
 * main looper and polls a condition. The view helpers walk the hierarchy and collect TextViews or
 * views of a type, while visible picks the pager fragment currently shown.
 */
package com.bridania.master.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.mymenu.PoiMyMenuState;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POIDetailFragment;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The eat/drink/shop screens on the bundled festival, with vendor reviews served and kept by the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailScreensTest {

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The backend is applied to the app before the databases start and the bundled POIs are
        // imported.
        server = new BackendServer();
        server.applyTo(app);
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void foodTabsListEachCategoryByTitleAndSearchNarrowsIt() throws Exception {
        ConfigurableRetailTabActivity activity = Robolectric.buildActivity(ConfigurableRetailTabActivity.class,
                ConfigurableRetailTabActivity.buildIntent(app)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The pager has three tabs, and the third carries the localised My Menu title.
        assertEquals(Arrays.asList("Eat & Drink", "Shopping", app.getString(R.string.my_menu_title)), titles(pager));

        // The pager keeps neighbouring pages alive, so the fragment is chosen by its user-visible
        // hint rather than by type alone.
        final POIFragment food = visible(activity, POIFragment.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return food.getListAdapter() != null;
            }
        });
        // The food tab lists its three POIs in this order once its adapter is set.
        assertEquals(Arrays.asList("The Green Galley", "Lighthouse Bar", "Salt & Smoke"), poiTitles(food.getListAdapter()));

        ((SearchView) food.getView().findViewById(R.id.search_view)).setQuery("bar", false);
        // Setting the query without submitting filters the adapter straight away, leaving only the
        // title containing "bar".
        assertEquals(Arrays.asList("Lighthouse Bar"), poiTitles(food.getListAdapter()));

        ListView list = food.getListView();
        // The row is found by item id 203, not by position, and clicking it starts the detail
        // screen with that id.
        int row = rowOf(list.getAdapter(), 203);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(203L, detail.getLongExtra("poi_id", -1));
    }

    @Test
    public void vendorDetailShowsFetchedReviewsAndMenuAndSendsANewReview() throws Exception {
        // Vendor 201 gets one served review, whose title is the text the detail screen waits for.
        server.putVendorReviews(201, "[{\"Rating\":3,\"ReviewTitle\":\"Served fast\",\"ReviewText\":\"Hot and fresh.\",\"ReviewDateTime\":1815760000}]");
        final POIDetailActivity activity = Robolectric.buildActivity(POIDetailActivity.class, POIDetailActivity.newIntent(app, 201)).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return allTexts(activity.getWindow().getDecorView()).contains("Served fast");
            }
        });
        List<String> shown = allTexts(activity.getWindow().getDecorView());
        // The detail shows the served review and the menu item, but not "Best roll".
        assertFalse(shown.contains("Best roll"));
        assertTrue(shown.contains("Smoked mackerel roll"));

        visible(activity, POIDetailFragment.class).onClickWriteReview();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View form = dialog.getWindow().getDecorView();
        // In the form, the first EditText holds the title and the second the body; the rating is
        // set to 4.
        find(form, RatingBar.class).get(0).setRating(4);
        find(form, EditText.class).get(0).setText("Great fish");
        find(form, EditText.class).get(1).setText("Would go again.");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // storedReviewDirty returns -1 when no row exists, so 0 means the review was
                // stored locally and marked as sent.
                return !server.getPostedReviews().isEmpty() && storedReviewDirty("Great fish") == 0;
            }
        });

        JsonObject posted = server.getPostedReviews().get(0);
        assertEquals("Vendor", posted.get("ReviewType").getAsString());
        assertEquals(201, posted.get("Id").getAsLong());
        assertEquals(4, posted.get("Rating").getAsInt());
        // The posted review is recorded against POI 201 for My Menu as well.
        assertTrue(new PoiMyMenuState(201).isReviewed());

        ViewMyReviewDialog.newInstance(201, Model.ModelType.POI).show(activity.getSupportFragmentManager(), null);
        idle();
        // The my-review dialog shows the body text of the review just sent.
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Would go again."));
    }

    @Test
    public void unreachableBackendKeepsReviewsAndTheUnsentReviewDirty() throws Exception {
        // Port 1 on localhost has nothing listening, so every request to the API base URL fails to
        // connect.
        app.getSharedPreferences("app_settings", Application.MODE_PRIVATE).edit().putString("GP_API_BASE_URL", "http://127.0.0.1:1").commit();
        // A one-element array lets the anonymous callback set a flag the test thread can read.
        final boolean[] fetched = new boolean[1];
        new ReviewFetcher(new ReviewFetcher.ReviewFetchCallback() {
            @Override
            public void onReviewsFetched() {
                fetched[0] = true;
            }
        }).execute(201L);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fetched[0];
            }
        });
        // After the failed fetch, vendor 201 still has two stored reviews.
        assertEquals(2, com.bridania.master.model.ModelQueries.getVendorReviews(DatabaseProvider.getActiveAppDatabase(), 201).size());

        POIDetailActivity activity = Robolectric.buildActivity(POIDetailActivity.class, POIDetailActivity.newIntent(app, 202)).setup().get();
        ReviewPOIDialogFragment review = ReviewPOIDialogFragment.newInstance(202, "The Green Galley");
        review.show(activity.getSupportFragmentManager(), null);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("Offline review");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The sending attempt is given 500 ms in the background, then the main looper is idled so
        // its result can land.
        Thread.sleep(500);
        idle();
        // The unsent review stays stored with IsDirty set to 1.
        assertEquals(1, storedReviewDirty("Offline review"));
    }

    @Test
    public void myMenuListsAddedItemsAndLeadsBackToFood() throws Exception {
        ConfigurableRetailTabActivity activity = Robolectric.buildActivity(ConfigurableRetailTabActivity.class,
                ConfigurableRetailTabActivity.buildIntentFor(app, Arrays.asList(1L, 2L), false, true, "Food")).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(Arrays.asList("Eat & Drink", "Shopping", app.getString(R.string.my_menu_title)), titles(pager));
        // Each settle lets the page change and its animation finish before the visible fragment is
        // looked up.
        settle();
        // Index 2 is the My Menu tab.
        pager.setCurrentItem(2);
        settle();

        final MyMenuFragment myMenu = visible(activity, MyMenuFragment.class);
        final View empty = myMenu.getView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With nothing added, My Menu shows the empty-list text, and its first visible
                // button switches the pager back to the food tab at index 0.
                return texts(empty).contains(app.getString(R.string.empty_list));
            }
        });
        find(empty, android.widget.Button.class).get(0).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == 0;
            }
        });

        // An adapter over item 301 gives the add button; clicking it turns the button into remove,
        // which adds the item to My Menu.
        ReviewAdapter menu = new ReviewAdapter(activity, ReviewList.fromIds(Arrays.asList(301L)).items, activity.getSupportFragmentManager(), true);
        View item = menu.getView(0, null, pager);
        findText(item, app.getString(R.string.my_menu_add_btn_txt)).performClick();
        assertTrue(texts(item).contains(app.getString(R.string.my_menu_remove_btn_txt)));

        pager.setCurrentItem(2);
        settle();
        // onResume is called by hand so My Menu reloads and picks up the newly added item.
        myMenu.onResume();
        final ListView list = find(myMenu.getView(), ListView.class).get(0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // The row shows the item name and its vendor.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(Arrays.asList("Smoked mackerel roll", "Salt & Smoke")));
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(201L, detail.getLongExtra("poi_id", -1));
        // Clicking the row opens POI 201's detail with the poi_my_menu flag set.
        assertTrue(detail.getBooleanExtra("poi_my_menu", false));
    }

    @Test
    public void hiddenPoisListTheExcludedServices() throws Exception {
        ExcludedPOIActivity activity = Robolectric.buildActivity(ExcludedPOIActivity.class, new Intent(app, ExcludedPOIActivity.class)).setup().get();
        idle();
        ListView list = find(activity.findViewById(R.id.content_frame), ListView.class).get(0);
        // Only the excluded service POIs are listed, in this order.
        assertEquals(Arrays.asList("First Aid Point", "Toilets North"), poiTitles(list.getAdapter()));
    }

    @Test
    public void exploreListsEveryPoi() throws Exception {
        PoiExploreActivity activity = Robolectric.buildActivity(PoiExploreActivity.class, new Intent(app, PoiExploreActivity.class)).setup().get();
        final POIFragment all = visible(activity, POIFragment.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return all.getListAdapter() != null;
            }
        });
        // Explore lists all seven POIs in the bundled package.
        assertEquals(7, poiTitles(all.getListAdapter()).size());
    }

    /**
     * Returns IsDirty for the first VendorReviews row with that title, or -1 when there is none.
     */
    private int storedReviewDirty(String title) {
        Cursor cursor = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT IsDirty FROM VendorReviews WHERE ReviewTitle=?", new String[]{title});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /**
     * Adapter entries that are not POI objects, such as header rows, are skipped.
     */
    private static List<String> poiTitles(ListAdapter adapter) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof POI) {
                titles.add(((POI) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /**
     * Fails the test when no row has the id, so a missing POI shows up as a clear assertion.
     */
    private static int rowOf(ListAdapter adapter, long id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == id) {
                return i;
            }
        }
        throw new AssertionError("No row " + id);
    }

    /**
     * Returns the first fragment of the type whose user-visible hint is set, failing the test when
     * there is none.
     */
    private static <T> T visible(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getUserVisibleHint()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /**
     * Collects only TextViews that find reaches, so hidden or gone views and everything under them
     * are left out.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        for (TextView text : find(view, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Unlike texts, collects every TextView whatever its visibility, so it also sees content that
     * is not on screen yet.
     */
    private static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Matches the whole text exactly and returns the first visible match in depth-first order.
     */
    private static TextView findText(View view, String text) {
        for (TextView candidate : find(view, TextView.class)) {
            if (text.equals(candidate.getText().toString())) {
                return candidate;
            }
        }
        throw new AssertionError("No text " + text);
    }

    /**
     * Depth-first search that includes a view only when it is VISIBLE, and stops at any
     * non-visible ViewGroup, so its whole subtree is skipped.
     */
    private static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Runs every task already queued on the main looper without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets delayed work (page changes, their animations) run.
     */
    private static void settle() {
        // Advances the main looper's clock by one second, running tasks scheduled within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * Tries up to 200 times with 25 ms sleeps, about five seconds, idling before each check so
     * results posted from background threads are applied.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("Timed out");
    }
}
