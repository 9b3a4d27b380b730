/*
 * Robolectric tests for the map tabs, map updates and map screens of app 1001. setUp attaches a
 * BackendServer, resets the databases, and serves and syncs the MAPS configurations at version 1,
 * so each test starts with four stored maps. Tests that need newer maps serve version 2 with
 * files, while startWithBundledMaps stops the server so the start reads the bundled
 * configurations. Because results arrive on background threads and the main looper, await idles
 * the looper and polls a condition, and the helpers read the visible map fragment and its markers.
 */
package com.bridania.master.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridania.master.AppStart;
import com.bridania.master.R;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.map.multilevel.MultiLevelMapActivity;
import com.bridania.master.map.multilevel.MultiLevelMapTabActivity;
import com.bridania.master.map.pro.MapTileProvider;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.location.ProLocationMapFragment;
import com.bridania.master.map.pro.parking.ProParkingMapFragment;
import com.bridania.master.map.pro.parking.detail.ParkingDetailActivity;
import com.bridania.master.map.pro.parking.detail.ParkingDetailFragment;
import com.bridania.master.map.pro.parking.detail.ParkingListActivity;
import com.bridania.master.map.update.MapUpdater;
import com.bridania.master.retail.poi.POIActivity;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.sharing.ParseServer;
import com.bridania.master.sharing.Sharing;
import com.bridania.master.web.WebActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The map screens on the bundled festival, with the map configurations and map archives served
 * by the backend replacement, or bundled when a start finds no server.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    /**
     * Four map configurations as a format string. The %d and %s pairs fill the version and server
     * URL of map-1 and map-2, while map-3 and map-4 stay at version 1 with no asset. The map types
     * are basic, gps, parking and friend_finder.
     */
    private static final String MAPS = "{\"iOS\":{\"maps\":["
            + "{\"app_id\":1001,\"identifier\":\"map-1\",\"display_name\":\"Festival Grounds\",\"map_type\":\"basic\",\"initial_zoom\":15,\"max_zoom\":19,\"min_zoom\":13,\"MapVersionNumber\":%d,\"asset_url\":\"%s/assets/maps/grounds.png\"},"
            + "{\"app_id\":1001,\"identifier\":\"map-2\",\"display_name\":\"Festival Map\",\"map_type\":\"gps\",\"initial_zoom\":16,\"max_zoom\":19,\"min_zoom\":13,\"MapVersionNumber\":%d,\"asset_url\":\"%s/assets/maps/tiles.zip\","
            + "\"coordinates\":{\"ne_lat\":50.7215,\"ne_lon\":-1.877,\"sw_lat\":50.718,\"sw_lon\":-1.883}},"
            + "{\"app_id\":1001,\"identifier\":\"map-3\",\"display_name\":\"Parking\",\"map_type\":\"parking\",\"initial_zoom\":15,\"max_zoom\":19,\"min_zoom\":13,\"MapVersionNumber\":1,\"asset_url\":null,"
            + "\"coordinates\":{\"ne_lat\":50.724,\"ne_lon\":-1.875,\"sw_lat\":50.72,\"sw_lon\":-1.881}},"
            + "{\"app_id\":1001,\"identifier\":\"map-4\",\"display_name\":\"Friends\",\"map_type\":\"friend_finder\",\"initial_zoom\":15,\"max_zoom\":19,\"min_zoom\":13,\"MapVersionNumber\":1,\"asset_url\":null,"
            + "\"coordinates\":{\"ne_lat\":50.7215,\"ne_lon\":-1.877,\"sw_lat\":50.718,\"sw_lon\":-1.883}}"
            + "]}}";

    private Application app;
    private BackendServer server;
    /**
     * Set only by the Sharing tests, so tearDown stops it only then.
     */
    private ParseServer parse;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer();
        server.applyTo(app);
        FreshDatabases.start();
        FreshDatabases.importBundledPackage();
        // Every test begins with the version 1 configurations fetched and stored.
        serveMaps(1);
        MapUpdater.syncMapConfigurations();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        if (parse != null) {
            Sharing.stop(parse);
        }
    }

    private void serveMaps(int version) {
        // The arguments follow the placeholder order: map-1's version and URL, then map-2's
        // version and URL.
        String maps = String.format(MAPS, version, server.getUrl(), version, server.getUrl());
        // The same JSON is served under two app paths, 1001 and 501.
        server.putAsset("1001/map_configurations/eng/mapupdate.json", maps);
        server.putAsset("501/map_configurations/eng/mapupdate.json", maps);
    }

    @Test
    public void mapTabsFollowTheConfigurationsAndOpenOnTheAskedMap() throws Exception {
        // initial_tab counts from one, so 2 opens the pager at item 1, Festival Map.
        MapTabActivity activity = start(new Intent(app, MapTabActivity.class).putExtra("initial_tab", 2));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // One tab per configuration, in the order served.
        assertEquals(Arrays.asList("Festival Grounds", "Festival Map", "Parking", "Friends"), titles);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aRoadtripMapLeavesTheOtherMapTabs() throws Exception {
        // Appends a fifth map, of type roadtrip, by replacing the closing ]}} of the array, which
        // occurs only at its end.
        server.putAsset("1001/map_configurations/eng/mapupdate.json", String.format(MAPS, 1, server.getUrl(), 1, server.getUrl()).replace("]}}",
                ",{\"app_id\":1001,\"identifier\":\"map-5\",\"display_name\":\"Road Trip\",\"map_type\":\"roadtrip\",\"initial_zoom\":15,\"max_zoom\":19,\"min_zoom\":13,\"MapVersionNumber\":1,\"asset_url\":null,"
                + "\"coordinates\":{\"ne_lat\":50.7215,\"ne_lon\":-1.877,\"sw_lat\":50.718,\"sw_lon\":-1.883}}]}}"));
        MapUpdater.syncMapConfigurations();

        ViewPager pager = (ViewPager) start(new Intent(app, MapTabActivity.class).putExtra("initial_tab", 1)).findViewById(R.id.pager);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // The roadtrip configuration adds no tab, and the four others stay.
        assertEquals(Arrays.asList("Festival Grounds", "Festival Map", "Parking", "Friends"), titles);
    }

    @Test
    public void newerMapIsOfferedDownloadedAndItsTilesServed() throws Exception {
        // The gps map, id 2, stored at version 1 by setUp.
        MapConfiguration gps = MapConfiguration.dao.getByAppAndId(1001, 2);
        serveMaps(2);
        // The archive holds a tiles/ folder and tiles/15.zip, which in turn holds 15/16/10.png
        // with the bytes 1, 2, 3.
        server.putFile("maps/tiles.zip", zip("tiles/", zip("15/16/10.png", new byte[]{1, 2, 3})));

        final AtomicReference<Boolean> needed = new AtomicReference<Boolean>();
        // Version 2 is served against stored version 1, so the callback should report that an
        // update is needed.
        MapUpdater.checkForMapUpdate(gps, new MapUpdater.UpdateCallback() {
            @Override
            public void onUpdateResult(boolean needsUpdate) {
                needed.set(needsUpdate);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return needed.get() != null;
            }
        });
        assertTrue(needed.get());

        // download returns what onComplete reported.
        assertTrue(download(gps));

        MapConfiguration updated = MapConfiguration.dao.getByAppAndId(1001, 2);
        // The update fields carry the served version and bounds: ne_lat 50.7215 and sw_lon -1.883.
        assertEquals(2, updated.updateVersionNumber);
        assertEquals(50.7215, updated.updateNeLat, 1e-9);
        assertEquals(-1.883, updated.updateSwLon, 1e-9);

        TileProvider tiles = new MapTileProvider(app, app.getAssets(), updated);
        // getTile takes x, y and zoom, so (16, 10, 15) reads 15/16/10.png, while x 17 has no file
        // and gives NO_TILE.
        assertArrayEquals(new byte[]{1, 2, 3}, tiles.getTile(16, 10, 15).data);
        assertSame(TileProvider.NO_TILE, tiles.getTile(17, 10, 15));
    }

    @Test
    public void aMissingOrUnreadableMapArchiveReportsTheUpdateFailed() throws Exception {
        MapConfiguration gps = MapConfiguration.dao.getByAppAndId(1001, 2);
        serveMaps(2);
        // Version 2 is served but no tiles.zip is put, so the download reports false; after that,
        // an HTML body in place of a zip must also report false.
        assertFalse(download(gps));

        server.putFile("maps/tiles.zip", "<html>Moved</html>".getBytes());
        assertFalse(download(gps));
    }

    /** Downloads the map's archive as the update does and gives the result it reports. */
    private boolean download(MapConfiguration config) throws Exception {
        // Stays null until onComplete runs, so the wait below can tell no result apart from false.
        final AtomicReference<Boolean> done = new AtomicReference<Boolean>();
        MapUpdater.downloadMap(app, config, new MapUpdater.ProgressListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(boolean result) {
                done.set(result);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get() != null;
            }
        });
        return done.get();
    }

    @Test
    public void festivalMapShowsPinsByGroupAndOpensWhatIsTapped() throws Exception {
        MapTabActivity activity = start(new Intent(app, MapTabActivity.class).putExtra("initial_tab", 2));
        // Waits until the visible root map fragment has a map with at least ten markers.
        final GoogleMap map = awaitMap(activity, 10);

        assertTrue(titles(map).containsAll(Arrays.asList("Salt & Smoke", "Festival Merch Tent", "First Aid Point", "Main Stage")));

        CheckBox eatDrink = (CheckBox) AppStart.find(activity.getContainerView(), "Eat & Drink");
        // Unticking the Eat & Drink group hides Salt & Smoke; the second click ticks it again so
        // that its marker can be tapped below.
        eatDrink.performClick();
        assertFalse(titles(map).contains("Salt & Smoke"));
        eatDrink.performClick();

        // The info window of a POI pin opens that POI's detail with poi_id 201.
        map.performInfoWindowClick(marker(map, "Salt & Smoke"));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(201L, detail.getLongExtra("poi_id", -1));
    }

    @Test
    public void longPressDropsANamedPinThatIsKept() throws Exception {
        MapTabActivity activity = start(new Intent(app, MapTabActivity.class).putExtra("initial_tab", 2));
        GoogleMap map = awaitMap(activity, 10);

        // A long press opens a dialog for naming the pin, where the title is typed and confirmed.
        map.performMapLongClick(new LatLng(50.72, -1.88));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.saved_pin_title)).setText("Our tent");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm click before the markers are read.
        idle();

        assertTrue(titles(map).contains("Our tent"));
        ProRootMapFragment fragment = fragment(activity, ProRootMapFragment.class);
        assertTrue(fragment.hasSavedPins());
    }

    @Test
    public void pinsAtOnePlaceBecomeOneListPin() throws Exception {
        ContentValues samePlace = new ContentValues();
        // Moves POI pin 202 to these coordinates and turns pin grouping on for map configuration
        // 2.
        samePlace.put("Lat", 50.7195);
        samePlace.put("Long", -1.8801);
        DatabaseProvider.getAppDatabase(1001).update("POI", samePlace, "MapPinId=?", new String[]{"202"});
        ContentValues grouping = new ContentValues();
        grouping.put("PinGroupingEnabled", 1);
        DatabaseProvider.getAppDatabase(1001).update("MapConfiguration", grouping, "Id=?", new String[]{"2"});

        MapTabActivity activity = start(new Intent(app, MapTabActivity.class).putExtra("initial_tab", 2));
        // Nine markers are awaited here, not ten, since two pins merge into one.
        GoogleMap map = awaitMap(activity, 9);

        // The merged pin's title joins both names, and its info window opens POIActivity with both
        // ids, 201 and 202, in that order.
        map.performInfoWindowClick(marker(map, "Salt & Smoke, The Green Galley"));
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(POIActivity.class.getName(), list.getComponent().getClassName());
        assertArrayEquals(new long[]{201, 202}, list.getLongArrayExtra("poi_list_id"));
    }

    @Test
    public void parkingMapListsLotsAndOpensTheirDetails() throws Exception {
        // Tab 3 is the Parking map, with three markers whose snippets hold the lot names.
        MapTabActivity activity = start(new Intent(app, MapTabActivity.class).putExtra("initial_tab", 3));
        GoogleMap map = awaitMap(activity, 3);
        assertEquals(Arrays.asList("North Car Park", "Station Car Park", "Bike Racks"), snippets(map));

        ProParkingMapFragment parking = fragment(activity, ProParkingMapFragment.class);
        parking.getView().findViewById(R.id.parking_list_btn).performClick();
        Intent listIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParkingListActivity.class.getName(), listIntent.getComponent().getClassName());

        // The list screen is built from the intent the button started, then idled so that its rows
        // load.
        ParkingListActivity list = Robolectric.buildActivity(ParkingListActivity.class, listIntent).setup().get();
        idle();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // Clicking row 1 opens that lot's detail. The ModelId extra is read as a Number so the
        // check holds whether it was put as an int or a long.
        rows.performItemClick(null, 1, rows.getAdapter().getItemId(1));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ParkingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(401L, ((Number) detail.getExtras().get("ModelId")).longValue());

        // Clicking row 0's view opens WebActivity instead.
        rows.getAdapter().getView(0, null, rows).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parkingDetailsAreShownAgainWhenTheScreenIsRecreated() throws Exception {
        ActivityController<ParkingDetailActivity> controller = Robolectric.buildActivity(ParkingDetailActivity.class,
                new Intent(app, ParkingDetailActivity.class).putExtra("ModelId", 401L)).setup();

        // After recreation, the content frame must again hold a ParkingDetailFragment.
        controller.recreate();

        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ParkingDetailFragment);
    }

    @Test
    public void multiLevelListOpensEachBundledMapAsATab() throws Exception {
        startWithBundledMaps();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three bundled configurations, not the four served, are expected once the start
                // has stored them.
                return MapConfiguration.dao.getByAppId(1001).size() == 3;
            }
        });
        MultiLevelMapActivity selector = Robolectric.buildActivity(MultiLevelMapActivity.class, new Intent(app, MultiLevelMapActivity.class)).setup().get();
        idle();
        ListView list = (ListView) selector.findViewById(android.R.id.list);

        List<String> titles = new ArrayList<String>();
        // Row 0 is the banner.
        for (int row = 1; row < list.getAdapter().getCount(); row++) {
            // Each row click starts MultiLevelMapTabActivity, which is built from that intent; its
            // first page title must match the screen title.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
            MultiLevelMapTabActivity tabs = Robolectric.buildActivity(MultiLevelMapTabActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
            ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
            assertEquals(tabs.getTitle().toString(), pager.getAdapter().getPageTitle(0).toString());
            titles.add(tabs.getTitle().toString());
        }
        assertEquals(Arrays.asList("Festival Map", "Parking", "Friends"), titles);
    }

    @Test
    public void startUnpacksEachBundledMapWhereItsOverlayReadsIt() throws Exception {
        startWithBundledMaps();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<MapConfiguration> maps = MapConfiguration.dao.getByAppId(1001);
                for (MapConfiguration map : maps) {
                    // A map counts as unpacked when its tiles folder holds a directory named after
                    // its initial zoom, and all three maps must be unpacked.
                    if (!new File(map.getBasePath(app) + map.tilesFolder, String.valueOf(map.initialZoom)).isDirectory()) {
                        return false;
                    }
                }
                return maps.size() == 3;
            }
        });

        TileProvider tiles = new MapTileProvider(app, app.getAssets(), MapConfiguration.dao.getByAppAndId(1001, 2));
        // A tile from map 2's bundled archive can now be read.
        assertNotSame(TileProvider.NO_TILE, tiles.getTile(32425, 22020, 16));
    }

    /**
     * A start with no server: the splash reads the bundled map configurations and unpacks their
     * archives on a background task.
     */
    private void startWithBundledMaps() throws Exception {
        // With the server stopped and the stored configurations deleted, the launch has only the
        // bundled ones to read.
        server.stop();
        DatabaseProvider.getAppDatabase(1001).delete("MapConfiguration", null);
        AppStart.launch();
    }

    @Test
    public void imageMapUpdateShowsTheNewImageAndKeepsItsVersion() throws Exception {
        serveMaps(2);
        // The bundled logo PNG is served as the version 2 grounds image.
        server.putFile("maps/grounds.png", Files.readAllBytes(new File("src/main/assets/pkgs/1001/images/logo.png").toPath()));
        MapTabActivity activity = start(new Intent(app, MapTabActivity.class).putExtra("initial_tab", 1));
        // Opening the image tab while version 2 is served brings up a dialog, and its positive
        // button accepts the update.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The downloaded 256x96 image, decoded at half size, and its version kept.
        final ImageView image = (ImageView) activity.findViewById(R.id.map_image);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 128;
            }
        });
        // Map 1's update version is now 2.
        assertEquals(2, MapConfiguration.dao.getByAppAndId(1001, 1).updateVersionNumber);
    }

    @Test
    public void friendsMapShowsWhereTheUserWasLast() throws Exception {
        // The stored last position where the user pin is expected.
        AppSettings.getGlobalConfig().setLatitude(50.7199);
        AppSettings.getGlobalConfig().setLongitude(-1.8811);
        MapTabActivity activity = start(new Intent(app, MapTabActivity.class).putExtra("initial_tab", 4));
        idle();

        final ProLocationMapFragment location = fragment(activity, ProLocationMapFragment.class);
        // getMapAsync delivers the map through a callback, so the map is kept in an array that the
        // anonymous class can write.
        final GoogleMap[] map = new GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) location.getChildFragmentManager().findFragmentById(R.id.map_fragment_holder))
                .getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // Runs the posted map-ready callback so that map[0] is set.
        idle();
        assertEquals(new LatLng(50.7199, -1.8811), marker(map[0], app.getString(R.string.map_user_pin)).getPosition());
    }

    @Test
    public void friendsMapPinsAndListsEachFriendWhoSharesTheirLocation() throws Exception {
        parse = Sharing.start(app);
        // Ann ticks "Share my location", and her app's next start shares where she stands
        Sharing.signIn("100", "Ann", "Lee", "200", "Ben Hart");
        Sharing.standAt(app, 50.7196, -1.8805);
        Sharing.shareMyLocation();
        AppStart.launch();
        // and so does another Ann Lee
        Sharing.signIn("300", "Ann", "Lee", "200", "Ben Hart");
        Sharing.standAt(app, 50.719, -1.88);
        AppStart.launch();
        // Waits until both location shares have reached the Parse server.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return parse.objects("LocationShare").size() == 2;
            }
        });

        // Ben, their friend, opens his Friends map
        Sharing.signIn("200", "Ben", "Hart", "100", "Ann Lee", "300", "Ann Lee");
        final MapTabActivity activity = start(new Intent(app, MapTabActivity.class).putExtra("initial_tab", 4));
        final GoogleMap map = locationMap(activity);
        // The friends' pins appear only after their shares are read, so the test waits for an Ann
        // Lee marker.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(map).contains("Ann Lee");
            }
        });

        List<LatLng> pins = new ArrayList<LatLng>();
        for (Marker marker : map.getMarkers()) {
            if ("Ann Lee".equals(marker.getTitle())) {
                pins.add(marker.getPosition());
            }
        }
        // Both Ann Lee pins sit at their own positions and are not merged by name.
        assertTrue(pins.toString(), pins.containsAll(Arrays.asList(new LatLng(50.7196, -1.8805), new LatLng(50.719, -1.88))));
        // the drawer as the Friends menu item opens it, less the slide that only drawing would run
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        idle();
        // Two list entries with the same name, one per friend.
        assertEquals(2, Collections.frequency(AppStart.visibleTexts(activity.getContainerView()), "Ann Lee"));
    }

    @Test
    public void withSharingOffTheFriendsMapLeavesParseAlone() throws Exception {
        // only for the sign-out after; Parse is not set up with sharing off
        parse = new ParseServer();
        Sharing.signIn("200", "Ben", "Hart", "100", "Ann Lee");
        final MapTabActivity activity = start(new Intent(app, MapTabActivity.class).putExtra("initial_tab", 4));
        // The map is fetched so the screen is fully set up before the wait.
        locationMap(activity);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A view tagged friends shows that the friends area was built; after that, no log
                // line under SharingManager may have been written.
                return activity.getContainerView().findViewWithTag("friends") != null;
            }
        });

        assertTrue(ShadowLog.getLogsForTag("SharingManager").isEmpty());
    }

    /**
     * Gets the inner map fragment of the visible ProLocationMapFragment and asks for its map;
     * returns null if the callback has not run after idling.
     */
    private static GoogleMap locationMap(MapTabActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) fragment(activity, ProLocationMapFragment.class).getChildFragmentManager().findFragmentById(R.id.map_fragment_holder))
                .getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        idle();
        return map[0];
    }

    /**
     * Builds the activity and runs it through resume, then idles the main looper so posted work
     * has run.
     */
    private MapTabActivity start(Intent intent) throws Exception {
        MapTabActivity activity = Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Polls until the visible root map fragment has a map with at least the given number of
     * markers, then returns that map.
     */
    private GoogleMap awaitMap(final MapTabActivity activity, final int markers) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ProRootMapFragment fragment = fragment(activity, ProRootMapFragment.class);
                return fragment != null && fragment.map != null && fragment.map.getMarkers().size() >= markers;
            }
        });
        return fragment(activity, ProRootMapFragment.class).map;
    }

    /**
     * Returns the first fragment of the given type whose user-visible hint is true, so a fragment
     * of that type on another pager page is skipped; returns null if none matches.
     */
    private static <T> T fragment(MapTabActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getUserVisibleHint()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Marker titles in the map's own order, used for membership checks and failure messages.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Marker snippets in the map's own order; the parking test compares them as a whole list.
     */
    private static List<String> snippets(GoogleMap map) {
        List<String> snippets = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            snippets.add(marker.getSnippet());
        }
        return snippets;
    }

    /**
     * Fails with the list of all titles when no marker has exactly this title.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("No marker " + title + " in " + titles(map));
    }

    /**
     * Builds a zip with one entry holding the content. A name ending in / gives a folder entry
     * instead, plus an entry named name + 15.zip that holds the content.
     */
    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        if (name.endsWith("/")) {
            zip.putNextEntry(new ZipEntry(name));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(name + "15.zip"));
        } else {
            zip.putNextEntry(new ZipEntry(name));
        }
        zip.write(content);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Runs all tasks queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Makes up to 200 tries, 25 ms apart, or about five seconds of sleeping. Each try idles
        // the main looper first, so results posted there are handled before the condition is
        // checked.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // Reached only when the condition never held.
        throw new AssertionError("Timed out");
    }
}
