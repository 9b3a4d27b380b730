/*
 * Checks how AppSettings.getAppConfig merges config resources with stored settings and the bundled
 * package, and what depends on the merge: untranslated screens, the lineup tab order, which
 * festivals' maps sync, and the account kept across a restart. setUp starts fresh databases and
 * imports the bundled package for app 1001, so values taken from the package are there before any
 * test runs. Settings are written with Backend.setting and read again through getAppConfig.
 */
package com.bridania.master.config;

import android.app.Application;
import android.support.v4.view.ViewPager;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.map.update.MapUpdater;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SessionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.localization.LocalizedContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = FreshDatabases.start();
        FreshDatabases.importBundledPackage();
    }

    @Test
    public void emptyTranslationKeysReadAsUnsetAndScreensStayUntranslated() {
        // An empty resource value comes back as null, so no translation project is set up and
        // landing keeps its plain base context.
        assertNull(AppSettings.getAppConfig().getString(R.string.AP_LOKALISE_PROJECT_ID));
        assertEquals("festapp", AppSettings.getAppConfig().getString(R.string.GP_DB_NAME_PREFIX_APP));

        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertFalse(landing.getBaseContext() instanceof LocalizedContext);
    }

    @Test
    public void settingsAndThePackageOverrideTheConfigResources() {
        // A stored setting takes precedence over the resource with the same name.
        Backend.setting(app, "AP_TIME_ZONE", "Asia/Tokyo");
        assertEquals("Asia/Tokyo", AppSettings.getAppConfig().getTimeZone().getID());
        // the bundled package's Settings object set the tickets link for app 1001
        assertEquals("http://tickets.eventapp.example/harbour-lights", AppSettings.getAppConfig().getTicketsUrl());
        Backend.setting(app, "AP_SHOW_TYPES", "false");
        assertFalse(AppSettings.getAppConfig().isEnabled(R.bool.AP_SHOW_TYPES));
    }

    @Test
    public void lineupTabsFollowTheirIndexesAndTheRemoveSwitches() {
        // Each TabIndex setting gives a tab's position: TIMES 0, MY_SCHEDULE 1, WHATS_HOT 2,
        // PARTNERS 3, STAGES 4, TYPES 5. They are written in mixed order to show that the order
        // comes from the values.
        Backend.setting(app, "TabIndexWHATS_HOT", "2");
        Backend.setting(app, "TabIndexSTAGES", "4");
        // The tags asserted below contain no lineup tab, so this switch removes it.
        Backend.setting(app, "AP_REMOVE_LINEUP", "true");
        Backend.setting(app, "TabIndexTIMES", "0");
        Backend.setting(app, "TabIndexMY_SCHEDULE", "1");
        Backend.setting(app, "TabIndexPARTNERS", "3");
        Backend.setting(app, "TabIndexTYPES", "5");

        final LineupTabActivity lineup = Robolectric.buildActivity(LineupTabActivity.class,
                LineupTabActivity.createIntent(app, null)).setup().get();

        final TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) lineup.findViewById(R.id.pager)).getAdapter();
        final List<String> tags = new ArrayList<String>();
        for (TabPagerAdapter.TabEntry tab : tabs.tabs) {
            tags.add(tab.tag);
        }
        // TIMES appears as tag WHEN and STAGES as WHERE.
        assertEquals(Arrays.asList("WHEN", "MY_SCHEDULE", "WHATS_HOT", "PARTNERS", "WHERE", "TYPES"), tags);
    }

    @Test
    public void aPromoterBuildSyncsTheMapsOfItsFestivalsOnly() throws Exception {
        // Built directly and applied with applyTo rather than Backend.start, so only the URLs
        // change and the databases set up in setUp stay.
        final BackendServer server = new BackendServer();
        try {
            server.applyTo(app);
            // A promoter build lists several app ids, but only 1001 is expected to have its map
            // configurations requested.
            Backend.setting(app, "GP_APP_IDS", "1000,1001");

            MapUpdater.syncMapConfigurations();

            assertTrue(server.getRequests().toString().contains("/1001/map_configurations/"));
            assertFalse(server.getRequests().toString().contains("/1000/map_configurations/"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theAccountOutlivesARestart() {
        AppSettings.getSessionStore().setUserId(77);
        SessionStore.setAccessToken("token-77");
        AppSettings.getSessionStore().setRefreshToken("refresh-77");

        // A second init reloads the settings from storage, as a new process would.
        AppSettings.init(app);

        // getAccount returns the stored access token.
        assertEquals("token-77", SessionStore.getAccount());
        assertEquals(77, AppSettings.getSessionStore().getUserId());
        assertEquals("refresh-77", AppSettings.getSessionStore().getRefreshToken());
    }
}
