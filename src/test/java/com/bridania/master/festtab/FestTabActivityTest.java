/*
 * Checks that FestTabActivity builds its title, tabs and first page from a tab file named by the
 * "file_name" extra. The file comes from the bundled copy, from a cache file written by the test,
 * or from the asset server after an app launch. open builds the activity and drains the main
 * looper so the pager is filled before any assertion. titles turns the pager adapter into its page
 * titles in order. The last test calls the parser on its own and checks the typed params it keeps.
 */
package com.bridania.master.festtab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bridania.master.AppStart;
import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The config-driven tab screen: its tabs come from the tab file, here the APK copy of
 * lineup_tabs.json.
 */
@RunWith(RobolectricTestRunner.class)
public class FestTabActivityTest {

    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();
    }

    /**
     * setup() carries the activity through create, start and resume; idling the main looper then
     * runs whatever the screen posted while loading.
     */
    private FestTabActivity open(String fileName) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FestTabActivity.class).putExtra("file_name", fileName);
        final FestTabActivity activity = Robolectric.buildActivity(FestTabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the page titles in adapter order; a page with a null title would throw here.
     */
    private static List<String> titles(PagerAdapter adapter) {
        final List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        return titles;
    }

    @Test
    public void tabsAndTitleComeFromTheTabFile() {
        final FestTabActivity activity = open("lineup_tabs.json");
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        // The screen title "Lineup" and the tab title "LINEUP" are read from separate fields of
        // the same file.
        assertEquals("Lineup", activity.getTitle().toString());
        assertEquals(Arrays.asList("LINEUP", "Times", "Stages"), titles(pager.getAdapter()));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theLineupButtonTurnsBackToTheLineupTab() {
        final FestTabActivity activity = open("lineup_tabs.json");
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        // Moving to the last tab first means that landing on 0 afterwards can only come from the
        // button.
        activity.setCurrentPage(2);
        activity.onClickLineup();

        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theLineupButtonFindsTheLineupTabUnderATranslatedTitle() {
        // The cache name is the file name behind the "1001_eng_" prefix, while open passes only
        // "programme_tabs.json", so the screen has to resolve the prefixed cache copy.
        AppUtils.writeCacheFile(RuntimeEnvironment.getApplication(), "1001_eng_programme_tabs.json", "{\"Title\": \"Programme\", \"Tabs\": ["
                + "{\"ClassName\": \"com.bridania.master.lineup.whenwhere.WhenFragment\", \"Title\": \"Horaires\"},"
                + "{\"ClassName\": \"com.bridania.master.lineup.lineup.LineupFragment\", \"Title\": \"Programme\"}]}");
        final FestTabActivity activity = open("programme_tabs.json");

        activity.onClickLineup();

        // Index 1 is the LineupFragment entry, since WhenFragment comes first, and its title is
        // "Programme" rather than "LINEUP".
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aTabFileNamingTheFaqOpensIt() throws Exception {
        // The server is stopped in the finally block so it does not outlive this test.
        final BackendServer server = Backend.start(RuntimeEnvironment.getApplication());
        final String tabs = "{\"Title\": \"Help\", \"Tabs\": [{\"ClassName\": \"com.bridania.master.social.faq.FaqFragment\", \"Title\": \"FAQ\"}]}";
        server.putAsset("1001/tab_activities/eng/lineup_tabs.json", tabs);
        try {
            final Activity landing = AppStart.launch();
            // Waits until the launch has stored the served tab file in the cache under
            // "1001_eng_lineup_tabs.json", which holds the same id, language and file name as the
            // asset path.
            Backend.waitFor(() -> tabs.equals(AppUtils.readCacheFile(landing, "1001_eng_lineup_tabs.json")));

            // The cast fails if tapping the info entry opens anything but a FestTabActivity.
            final FestTabActivity activity = (FestTabActivity) AppStart.tap(landing, landing.getString(R.string.nav_info));

            assertEquals("Help", activity.getTitle().toString());
            assertEquals(Arrays.asList("FAQ"), titles(((ViewPager) activity.findViewById(R.id.pager)).getAdapter()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aMissingTabFileGivesAScreenWithoutTabs() {
        final FestTabActivity activity = open("no_such_tabs.json");

        // A missing file still gives an adapter, with zero pages, rather than a null adapter.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void theParserReadsTitlePageTabsAndTypedParams() {
        // Params carry a Type string beside Key and Value; here one is "string" and one is
        // "long_array".
        final FestTabConfig config = new FestTabParser().parse("{\"Title\": \"Food\", \"CurrentPage\": 1, \"Tabs\": ["
                + "{\"ClassName\": \"com.bridania.master.form.FormFragment\", \"Title\": \"Sign up\","
                + " \"Params\": [{\"Key\": \"file_name\", \"Type\": \"string\", \"Value\": \"signup_form.json\"},"
                + " {\"Key\": \"ids\", \"Type\": \"long_array\", \"Value\": \"4,5\"}]}]}");

        assertEquals("Food", config.title);
        assertEquals(1, config.currentPage);
        assertEquals("com.bridania.master.form.FormFragment", config.tabs.get(0).className);
        assertEquals("long_array", config.tabs.get(0).params.get(1).type);
        // The long_array value stays the raw string "4,5"; the parser does not split it.
        assertEquals("4,5", config.tabs.get(0).params.get(1).value);
    }
}
