package com.bridania.master.settings;

import com.bridania.master.database.Database;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

/**
 * Keeps the "Settings" object of an imported package as the active app's settings.
 */
public class SettingsImportHolder {

    public static final SettingsImportHolder instance = new SettingsImportHolder();

    public void importSettings(JsonReader reader, Database database, boolean replaceExisting) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            final String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else if (reader.peek() == JsonToken.BOOLEAN) {
                AppSettings.getAppConfig().store(key, String.valueOf(reader.nextBoolean()));
            } else {
                AppSettings.getAppConfig().store(key, reader.nextString());
            }
        }
        reader.endObject();
    }
}
