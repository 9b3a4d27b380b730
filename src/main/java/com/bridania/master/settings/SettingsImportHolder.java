/*
 * Reads one JSON object of settings and stores each entry through AppConfig.store, in the order
 * the keys appear. It then writes an ApplicationConfiguration row for the current app id into the
 * global database. The row is built after every key has been stored. The single shared instance is
 * exposed through the static field.
 */
package com.bridania.master.settings;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.appconfig.ApplicationConfiguration;
import com.bridania.master.modelcore.ModelCore;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

/**
 * Keeps the "Settings" object of an imported package as the active app's settings, and the app's
 * row of the global ApplicationConfiguration table that the drawer header and the festival chooser
 * read.
 */
public class SettingsImportHolder {

    public static final SettingsImportHolder instance = new SettingsImportHolder();

    public void importSettings(JsonReader reader, Database database, boolean replaceExisting) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            final String key = reader.nextName();
            // A null value is consumed and skipped, so it is never stored.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else if (reader.peek() == JsonToken.BOOLEAN) {
                // Booleans are stored as "true" or "false". Strings and numbers are read with
                // nextString below, so every value ends up as a string. A value must be a scalar:
                // for a nested object or array, nextString throws IllegalStateException.
                AppSettings.getAppConfig().store(key, String.valueOf(reader.nextBoolean()));
            } else {
                AppSettings.getAppConfig().store(key, reader.nextString());
            }
        }
        reader.endObject();
        // getCurrentAppId is read after the loop, so it can reflect the settings just stored.
        storeApplicationConfiguration(new ApplicationConfiguration(AppSettings.getAppConfig().getCurrentAppId()));
    }

    private static void storeApplicationConfiguration(ApplicationConfiguration config) {
        final ContentValues values = new ContentValues();
        values.put("AppID", ApplicationConfiguration.getAppId(config));
        values.put("Logo", ApplicationConfiguration.getLogo(config));
        values.put("DisplayName", ApplicationConfiguration.getDisplayName(config));
        values.put("Package", ApplicationConfiguration.getPackage(config));
        values.put("Details", ApplicationConfiguration.getDetails(config));
        values.put("SortOrder", ApplicationConfiguration.getSortOrder(config));
        values.put("BackgroundDrawableName", ApplicationConfiguration.getBackgroundDrawableName(config));
        values.put("LogoDrawableName", ApplicationConfiguration.getLogoDrawableName(config));
        values.put("TextColor", ApplicationConfiguration.getTextColor(config));
        // The upsert uses "AppID" as its key column, so each app has one row in the
        // ApplicationConfiguration table.
        ModelCore.upsert(DatabaseProvider.getGlobalDatabase(), "ApplicationConfiguration", "AppID", values);
    }
}
