/*
 * Tests WeatherActivity against three days of weather written into a fresh app database, one day
 * apart. The first row is shown as the current weather and the remaining rows are listed below a
 * banner header. The unit comes from the AP_USE_CELSIUS preference or from a package's UseCelsius
 * setting. Two tests launch the app through AppStart and tap the weather entry in the navigation
 * instead of building the activity directly.
 */
package com.bridania.master.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppStart;
import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    @Before
    public void setUp() throws Exception {
        FreshDatabases.start();
        final Database db = DatabaseProvider.getActiveAppDatabase();
        // Epochs are 86400 seconds apart, so the rows are three consecutive days and the first is
        // the earliest.
        putDay(db, 1, 1700000000L, 71.9, 80, 60);
        putDay(db, 2, 1700086400L, 68, 75, 55);
        putDay(db, 3, 1700172800L, 65, 70, 50);
    }

    /**
     * Writes one Weathers row; only id, time and temperatures vary between days, while conditions,
     * icon, rain chance and location are the same for every day.
     */
    private static void putDay(Database db, long id, long epoch, double temperature, int high, int low) {
        final ContentValues values = new ContentValues();
        values.put("WeatherId", id);
        values.put("Epoch", epoch);
        values.put("Temperature", temperature);
        values.put("High", high);
        values.put("Low", low);
        values.put("Conditions", "Sunny");
        values.put("Icon", "clear");
        values.put("RainChance", 10);
        values.put("Location", "Harbour");
        db.insert("Weathers", values);
    }

    @Test
    public void firstDayIsTheCurrentWeatherAndTheRestAreListed() {
        // commit writes the preference synchronously, so the activity built next already reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("AP_USE_CELSIUS", "false").commit();

        final WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();

        // The stored 71.9 shows as "71", so the current Fahrenheit temperature is cut off rather
        // than rounded.
        assertEquals("71", ((TextView) activity.findViewById(R.id.weather_current_day_temperature_txt)).getText().toString());
        assertEquals("Harbour", ((TextView) activity.findViewById(R.id.weather_current_day_location_txt)).getText().toString());
        final ListView list = (ListView) activity.findViewById(R.id.weather_list);
        // the banner header plus the two later days
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void theSampleWeatherShowsItsUnitAndIconAndTheCreditOpensItsPage() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication()).stop();
        Backend.setting(RuntimeEnvironment.getApplication(), "AP_USE_CELSIUS", "false");
        // Launches the app and taps the navigation entry labelled with the weather string, which
        // is expected to open WeatherActivity.
        final WeatherActivity activity = (WeatherActivity) AppStart.tap(AppStart.launch(), RuntimeEnvironment.getApplication().getString(R.string.nav_weather));

        assertEquals("F", ((TextView) activity.findViewById(R.id.weather_current_day_temperature_far)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.weather_current_day_condition_img)).getDrawable());
        final ListView list = (ListView) activity.findViewById(R.id.weather_list);
        // Position 0 is the banner header, and clicking it is expected to open WebActivity with
        // the credit page's address.
        list.getAdapter().getView(0, null, list).performClick();
        final Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.wunderground.com/", web.getStringExtra("webview_url"));
    }

    @Test
    public void celsiusSettingConvertsEveryTemperature() {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("AP_USE_CELSIUS", "true").commit();

        final WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();

        // 71.9 F converts to (71.9 - 32) * 5 / 9 = 22.2 C, shown as "22".
        assertEquals("22", ((TextView) activity.findViewById(R.id.weather_current_day_temperature_txt)).getText().toString());
        assertEquals("C", ((TextView) activity.findViewById(R.id.weather_current_day_temperature_far)).getText().toString());
        // The high of 80 F is 26.7 C and shows as "27oC", so the high is rounded to the nearest
        // degree.
        assertEquals("27oC", ((TextView) activity.findViewById(R.id.weather_current_day_temp_high_txt)).getText().toString());
    }

    @Test
    public void aPackageThatSetsUseCelsiusIsFollowed() {
        // as SettingsImportHolder keeps the package's "UseCelsius": false
        AppSettings.getAppConfig().store("UseCelsius", "false");

        final WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();

        assertEquals("71", ((TextView) activity.findViewById(R.id.weather_current_day_temperature_txt)).getText().toString());
    }

    @Test
    public void aPackageWithAnEmptyUseCelsiusShowsTheDefaultUnit() throws Exception {
        final BackendServer server = Backend.start(RuntimeEnvironment.getApplication());
        // The package served for app 1001 gets an empty UseCelsius entry inserted as the first of
        // its settings.
        server.putPackage(1001, "en", Backend.bundledPackage(RuntimeEnvironment.getApplication()).replace("\"Settings\": {", "\"Settings\": {\"UseCelsius\": \"\","));
        final Activity landing = AppStart.launch();
        // The launch imports the served package while the server is up; the server is stopped
        // before the weather screen is opened.
        server.stop();
        final WeatherActivity activity = (WeatherActivity) AppStart.tap(landing, RuntimeEnvironment.getApplication().getString(R.string.nav_weather));

        // With an empty UseCelsius the unit shown is C.
        assertEquals("C", ((TextView) activity.findViewById(R.id.weather_current_day_temperature_far)).getText().toString());
    }
}
