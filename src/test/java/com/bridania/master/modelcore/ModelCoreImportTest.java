/*
 * These tests feed JSON packages through ModelCore.importStream into app database 1001 and then
 * check the result with raw SQL counts and single values. A package is a "Package" array of
 * objects, each of which holds one table's rows under the table name. Between them, the tests
 * cover a full import, a re-import that updates, removes and replaces rows, pins grouped by type
 * name, input without a table array, and a table cut off halfway. The count and single helpers
 * read the first column of the first row of a query.
 */
package com.bridania.master.modelcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.LocaleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ModelCoreImportTest {

    /**
     * Fetched straight from DatabaseProvider for app ID 1001, which matches the 1001 in the asset
     * paths the tests read.
     */
    private Database db;

    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        db = DatabaseProvider.getAppDatabase(1001);
    }

    @Test
    public void bundledPackageFillsTheTablesTheScreensRead() throws Exception {
        FreshDatabases.importBundledPackage();

        // This array is parallel to counts below: both hold 30 entries, and tables[i] must line up
        // with counts[i].
        String[] tables = {"ScheduleDays", "Stages", "Address", "EventTypes", "Artists", "Events", "EventArtists",
                "SubType", "MapPinCategories", "MapPinTypes", "POI", "MapPinSubType", "MapPinItem", "MapPinAddress",
                "VendorReviews", "ParkingTypes", "Parking", "News", "FeaturedNews", "Feeds", "Sponsors", "Partners",
                "Weathers", "FaqCategory", "Faq", "FeaturedEvents", "PushTags", "EventReviews", "Filters",
                "ImageOverlays"};
        // For example, Artists expects 6 and Events expects 9, matching the six lineup IDs and
        // nine event IDs that ModelQueriesTest reads.
        int[] counts = {3, 3, 3, 3, 6, 9, 2, 4, 3, 3, 7, 4, 3, 2, 2, 2, 3, 3, 1, 2, 2, 2, 3, 2, 4, 2, 3, 2, 2, 2};
        for (int i = 0; i < tables.length; i++) {
            // The table name is the failure message, so a mismatch names the table.
            assertEquals(tables[i], counts[i], count(tables[i]));
        }
        // The package's Settings became the app's settings, and the first launch is over.
        assertEquals("file:///android_asset/pkgs/1001/images/logo.png", AppSettings.getAppConfig().getHomescreenLogoUrl());
        assertEquals(501, AppSettings.getAppConfig().getFestivalId());
        // A finished import clears the initial-launch flag.
        assertFalse(AppSettings.getAppConfig().isInitialLaunch());
    }

    @Test
    public void firstLaunchPackageOfTheSystemLanguageIsBundled() throws Exception {
        // On the first launch PackageSync adds "_" and the system language before the app id.
        String path = "pkgs/_" + LocaleUtils.getSystemLanguage() + "1001/package.json";
        // Reads the language-specific package straight from the assets, without FreshDatabases.
        ModelCore.getInstance().importStream(AppContext.context.getAssets().open(path), db, false);

        assertEquals(6, count("Artists"));
        assertEquals(7, count("POI"));
    }

    @Test
    public void reimportUpdatesRowsDeletesRemovedOnesAndReplacesTheForecast() throws Exception {
        FreshDatabases.importBundledPackage();

        // An IsRemoved row deletes artist 101, a row with an existing ID updates artist 102, and a
        // Weathers block replaces every weather row.
        importText("{\"Package\":[{\"Artists\":[{\"ArtistId\":101,\"IsRemoved\":true},"
                + "{\"ArtistId\":102,\"ArtistName\":\"Amara Quay Trio\"}]},"
                + "{\"Weathers\":[{\"WeatherId\":9,\"Epoch\":1815955200,\"High\":61}]}]}");

        // The bundled six artists, minus the removed 101, leaves 5.
        assertEquals(5, count("Artists"));
        assertEquals("Amara Quay Trio", single("SELECT ArtistName FROM Artists WHERE ArtistId=102"));
        // group_concat returns only "9" if the three bundled forecasts are all gone.
        assertEquals("9", single("SELECT group_concat(WeatherId) FROM Weathers"));
    }

    @Test
    public void pinTypeNamedOnlyInMapPinTypesIsImported() throws Exception {
        // MapPins is an object keyed by type name; "Merch" is known only from the MapPinTypes
        // entry earlier in the package, and the "EatDrink" pin gives no type ID.
        importText("{\"Package\":[{\"MapPinTypes\":[{\"MapPinTypeId\":19,\"MapPinTypeName\":\"Merch\"}]},"
                + "{\"MapPins\":{\"Merch\":[{\"MapPinId\":301,\"MapPinTypeId\":19,\"MapPinName\":\"Tees\"}],"
                + "\"EatDrink\":[{\"MapPinId\":302,\"MapPinName\":\"Pies\"}]}},"
                + "{\"Artists\":[{\"ArtistId\":101,\"ArtistName\":\"The Tidewaters\"}]}]}");

        // Both pins are stored, and the Artists table after MapPins still imports.
        assertEquals(2, count("POI"));
        assertEquals(1, count("Artists"));
    }

    @Test
    public void packageWithoutTablesIsRefused() throws Exception {
        // The server answers an unknown app with a message in place of the table array.
        importText("{\"Error\":\"No package for app 1001\"}");
        // Text that is not JSON at all is refused too.
        importText("not a package");

        assertEquals(0, count("Artists"));
        // A refused package leaves the initial-launch flag set.
        assertTrue(AppSettings.getAppConfig().isInitialLaunch());
    }

    @Test
    public void brokenTableIsRolledBackAndEndsTheImport() throws Exception {
        // The text breaks off inside the second artist, so the Artists table can't be parsed.
        importText("{\"Package\":[{\"Stages\":[{\"StageId\":1,\"StageName\":\"Main Stage\"}]},"
                + "{\"Artists\":[{\"ArtistId\":101,\"ArtistName\":\"The Tidewaters\"},{\"ArtistId\":102,");

        // Tables before the broken one stay, the broken one is rolled back, later ones never come.
        assertEquals(1, count("Stages"));
        assertEquals(0, count("Artists"));
        assertTrue(AppSettings.getAppConfig().isInitialLaunch());

        // The next import runs normally.
        FreshDatabases.importBundledPackage();
        // A later import after a failed one still loads all six artists.
        assertEquals(6, count("Artists"));
    }

    private void importText(String text) {
        // Encodes as UTF-8 so that the bytes match what the importer reads.
        ModelCore.getInstance().importStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), db, false);
    }

    private int count(String table) {
        // COUNT(*) comes back as text through single and is parsed here, and the table name is one
        // of the fixed names above.
        return Integer.parseInt(single("SELECT COUNT(*) FROM " + table));
    }

    /**
     * Every query passed in returns exactly one row, either an aggregate or a lookup of an
     * existing key.
     */
    private String single(String sql) {
        Cursor c = db.rawQuery(sql);
        try {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            // Closed in finally, so a failing getString still releases the cursor.
            c.close();
        }
    }
}
