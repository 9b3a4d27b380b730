package app.localization;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import app.api.ApiEndpoints.TranslationBundle;
import app.lokalise.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Wrapper for SQLite database, accessible throughout the app.
 */
public final class LocalizationDatabase extends SQLiteOpenHelper {

    /**
     * DB table name for storing keys
     */
    private static final String KEYS_TABLENAME = "keys";
    /**
     * DB table name for storing translations, belonging to keys
     */
    private static final String TRANSLATIONS_TABLENAME = "translations";

    /**
     * DB table column name for value type
     */
    private static final String TYPE_COLUMN = "type";
    /**
     * DB table column name with key, unique for particular type
     */
    private static final String KEY_COLUMN = "key";
    /**
     * DB table column name with locale identifier (e.g. en-us)
     */
    private static final String LOCALE_COLUMN = "locale";
    /**
     * DB table column name with locale length
     */
    private static final String LOCALE_LENGTH_COLUMN = "locale_length";
    /**
     * DB table column name with raw value
     */
    private static final String VALUE_COLUMN = "value";
    /**
     * DB table column name with flag indicating default locale
     */
    private static final String IS_DEFAULT_COLUMN = "is_default";

    /**
     * Version of database. If changed, all data will be cleared as per new schema.
     */
    private static final int DATABASE_VERSION = 11;

    /**
     * Query for retrieving translation with appropriate ordering for locales, filtering results
     * by key and value type.
     */
    String query;

    /**
     * Arguments for query: current key, type and locale string values retrieved from Configuration
     */
    String[] queryArgs;

    String lastLocale = "";
    /**
     * Readable database opened in the constructor.
     */
    public static SQLiteDatabase database;

    /**
     * Reference to app's settings. Used for storing important flags and values
     */
    AppSettings settings;
    /**
     * Context of application
     *
     * @see Context#getApplicationContext()
     */
    public Context appContext;

    /**
     * Pointer to app's resources. Used for retrieving actual locale for query.
     */
    public Resources resources;

    /**
     * Pointer to Configuration of current locale.
     */
    public Configuration configuration;

    /**
     * Default constructor
     *
     * @param context local context
     */
    public LocalizationDatabase(Context context) {
        super(context, "LokaliseSDK.db", null, DATABASE_VERSION);

        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        resources = appContext.getResources();
        configuration = resources.getConfiguration();
        settings = new AppSettings(appContext);
        // Static and overwritten by each new instance. clearTables uses whichever database was
        // opened last.
        database = getReadableDatabase();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE keys ("
                + "_id INTEGER PRIMARY KEY,"
                + "key TEXT,"
                + "type INTEGER DEFAULT 0,"
                + "updated_at INTEGER "
                + ")";

        db.execSQL(sql);

        sql = "CREATE TABLE translations ("
                + "_id INTEGER PRIMARY KEY,"
                + "key_id INTEGER NOT NULL CONSTRAINT fk_key REFERENCES keys(_id) "
                + "ON DELETE CASCADE,"
                + "value TEXT,"
                + "locale TEXT,"
                + "locale_length INTEGER DEFAULT 0,"
                + "is_default INTEGER DEFAULT 0,"
                + "updated_at INTEGER "
                + ")";

        db.execSQL(sql);

        // One keys row per (key, type). This is the conflict CONFLICT_REPLACE resolves in
        // replaceTranslations.
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS idx_unique_key ON keys (key, type)";
        db.execSQL(sql);

        sql = "CREATE UNIQUE INDEX IF NOT EXISTS idx_unique_translation ON translations (key_id, locale)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS idx_locale ON translations (locale)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS idx_locale_length ON translations (locale_length)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS idx_is_default ON translations (is_default)";
        db.execSQL(sql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty. Data is refetched, not
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + KEYS_TABLENAME);
        db.execSQL("DROP TABLE IF EXISTS " + TRANSLATIONS_TABLENAME);
        onCreate(db);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade gets the same drop-and-recreate treatment.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Escape double quotes so the value can be placed inside a quoted SQL literal
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Build query for selecting result from DB for current locale, key and its type
     */
    private String buildQuery() {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CASE\n");

        // Rank 0 is the first locale slot and ranks rise in priority order. For [key, type,
        // "en-us", "en", "de-de", "de", "fr"] the ranks are en-us 0, en 1, de-de 2, de 3 and fr 4,
        // and the default-language clause adds fr 5. ORDER BY ... ASC LIMIT 1 then returns the
        // highest-priority match.
        for (int i = 2; i < queryArgs.length; i++) {
            queryBuilder
                    .append("WHEN t.")
                    .append(LOCALE_COLUMN)
                    .append(" = \"")
                    .append(escapeQuotes(queryArgs[i]))
                    .append("\"")
                    .append(" THEN ")
                    .append(i - 2)
                    .append("\n");

        }

        if (!StringUtils.isEmptyOrNullLiteral(settings.defaultLang.get(), true)) {
            queryBuilder
                    .append("WHEN t.")
                    .append(LOCALE_COLUMN)
                    .append(" = \"")
                    .append(escapeQuotes(settings.defaultLang.get()))
                    .append("\"")
                    .append(" THEN ")
                    .append(queryArgs.length - 2)
                    .append("\n");
        }

        queryBuilder.append("END ASC");

        return new StringBuilder()
                .append("SELECT")
                .append(" k.")
                .append(TYPE_COLUMN)
                .append(", t.")
                .append(VALUE_COLUMN)
                .append(" FROM ")
                .append(KEYS_TABLENAME)
                .append(" k ")
                .append("  JOIN ")
                .append(TRANSLATIONS_TABLENAME)
                .append(" t ON k._id = key_id WHERE ")
                .append("   k.")
                .append(KEY_COLUMN)
                .append(" = ?")
                .append("    AND k.")
                .append(TYPE_COLUMN)
                .append(" = ?")
                .append("    AND (")
                .append(TextUtils.join(" OR ", Collections.nCopies(queryArgs.length - 2, "t.locale = ?")))
                .append("   ) ORDER BY ")
                .append(queryBuilder)
                .append(" LIMIT 1").toString();
    }

    /**
     * Build array of locale strings, accordingly to Android version. Those strings are used both
     * for ordering by locale priority as well as filtering items in SQL query.
     *
     * @return array whose first two slots are reserved for key and type, followed by locale
     * strings in order of their priority
     */
    private String[] buildLocaleArgs() {
        boolean withDefaultLang = !StringUtils.isEmptyOrNullLiteral(settings.defaultLang.get(), true);
        String[] newLocaleArgs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = configuration.getLocales();
            // Each locale takes two slots, "language-country" and then "language". For [en-US,
            // de-DE] plus a default "fr" the size is 2 + 2*2 + 1 = 7.
            newLocaleArgs = new String[2 + localeList.size() * 2 + (withDefaultLang ? 1 : 0)];
            for (int i = 0, j = 2; i < localeList.size(); i++, j += 2) {
                Locale locale = localeList.get(i);
                newLocaleArgs[j + 1] = locale.getLanguage().toLowerCase();
                String country = locale.getCountry();
                if (country != null) {
                    country = country.toLowerCase();
                    newLocaleArgs[j] = newLocaleArgs[j + 1] + "-" + country;
                } else {
                    newLocaleArgs[j] = newLocaleArgs[j + 1];
                }

            }
            if (withDefaultLang) {
                newLocaleArgs[newLocaleArgs.length - 1] = settings.defaultLang.get();
            }
        } else {
            Locale locale = configuration.locale;
            // Before API 24 only one locale exists: key, type, the two forms of that locale and an
            // optional default, so 4 or 5 slots.
            newLocaleArgs = new String[4 + (withDefaultLang ? 1 : 0)];
            newLocaleArgs[3] = locale.getLanguage().toLowerCase();
            String country = locale.getCountry();
            if (country != null) {
                country = country.toLowerCase();
                newLocaleArgs[2] = newLocaleArgs[3] + "-" + country;
            } else {
                newLocaleArgs[2] = newLocaleArgs[3];
            }
            if (withDefaultLang) {
                newLocaleArgs[4] = settings.defaultLang.get();
            }
        }
        return newLocaleArgs;
    }

    /**
     * Method for obtaining the actual translation for current key
     *
     * @param id       resource ID whose entry name is used as the key
     * @param quantity value matched against the key's type
     * @return translation for the key, or null if none is found
     */
    public final LocalizedValue lookup(int id, int quantity) {
        String key = resources.getResourceEntryName(id);

        LocalizedValue localizedValue = null;
        if (!StringUtils.isEmptyOrNullLiteral(key, true)) {

            configuration = appContext.getResources().getConfiguration();
            String currentLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentLocale = configuration.getLocales().get(0).getLanguage() + "-" + configuration.getLocales().get(0).getCountry();
            } else {
                currentLocale = configuration.locale.getLanguage() + "-" + configuration.locale.getCountry();
            }

            // The query and its locale arguments are rebuilt only when the primary locale changes.
            // lastLocale starts as "" and is reset when a bundle sets a new default language, so
            // the next call builds them.
            if (!lastLocale.equals(currentLocale)) {
                configuration = appContext.getResources().getConfiguration();
                queryArgs = buildLocaleArgs();
                query = buildQuery();
                lastLocale = currentLocale;
            }

            // Slots 0 and 1 are overwritten on every call while the locale slots are kept. Calls
            // must not overlap, or one call's key could run with another call's type.
            queryArgs[0] = key;
            queryArgs[1] = String.valueOf(quantity);
            Cursor cursor = database.rawQuery(query, queryArgs);

            if (cursor != null && !cursor.isClosed()) {
                if (cursor.moveToNext()) {
                    localizedValue = new LocalizedValue(cursor.getInt(0), cursor.getString(1));
                }
                cursor.close();
            }
        }

        return localizedValue;
    }

    /**
     * Clear database before storing new data
     */
    public static void clearTables() {
        database.execSQL("DELETE FROM " + TRANSLATIONS_TABLENAME);
        database.execSQL("DELETE FROM " + KEYS_TABLENAME);
    }

    /**
     * Atomic transaction method - replace all translations in database
     *
     * @param translationItems all localized items to store
     */
    public final boolean replaceTranslations(List<TranslationBundle> translationItems) {

        boolean success = true;
        String newDefaultLang = null;
        // Everything from the clear to the last insert is one transaction. Any exception skips
        // setTransactionSuccessful, so endTransaction rolls back and the previous data is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            database.beginTransaction();
        } else {
            database.beginTransactionNonExclusive();
        }
        try {
            clearTables();

            ContentValues keyValues = new ContentValues();
            ContentValues translationValues = new ContentValues();
            int localeLength;

            TranslationBundle.TranslationEntry translationKey;
            for (TranslationBundle item : translationItems) {

                // The locale is lowercased to match the lowercased lookup arguments. A null locale
                // throws here and aborts the whole replace.
                item.locale = item.locale.toLowerCase();
                localeLength = item.locale.length();

                // When several bundles are flagged, the last one wins. With none flagged, the
                // earlier default stays.
                if (item.isDefault == 1) {
                    newDefaultLang = item.locale;
                }

                for (TranslationBundle.TranslationEntry localizedKey : item.entries) {
                    translationKey = localizedKey;
                    long keyId = -1;

                    Cursor cursor = database.query(KEYS_TABLENAME,
                            new String[]{"_id"},
                            KEY_COLUMN + " = ? AND " + TYPE_COLUMN + " = ?",
                            new String[]{translationKey.key, String.valueOf(translationKey.type)},
                            null, null, null, "1"
                    );

                    if (cursor != null && !cursor.isClosed()) {
                        if (cursor.getCount() > 0 && cursor.moveToNext()) {
                            keyId = cursor.getLong(0);
                        }
                        cursor.close();
                    }

                    // The lookup comes before the insert because CONFLICT_REPLACE deletes the
                    // conflicting row and inserts a new one with a new _id. That would orphan the
                    // translations already stored under the old _id. Reusing the id lets every
                    // locale of a key share one keys row.
                    if (keyId == -1) {
                        // keyValues and translationValues are reused. Each put overwrites the
                        // previous entry's value.
                        keyValues.put(KEY_COLUMN, translationKey.key);
                        keyValues.put(TYPE_COLUMN, translationKey.type);
                        keyId = database.insertWithOnConflict(KEYS_TABLENAME, null, keyValues,
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }

                    translationValues.put("key_id", keyId);
                    translationValues.put(LOCALE_COLUMN, item.locale);
                    translationValues.put(LOCALE_LENGTH_COLUMN, localeLength);
                    translationValues.put(VALUE_COLUMN, translationKey.value);
                    translationValues.put(IS_DEFAULT_COLUMN, item.isDefault);
                    // (key_id, locale) is unique, so a repeated key in the same bundle keeps only
                    // its last value.
                    database.insertWithOnConflict(TRANSLATIONS_TABLENAME, null, translationValues,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        finally {
            database.endTransaction();
        }
        if (success && newDefaultLang != null) {
            settings.defaultLang.set(newDefaultLang);
            lastLocale = "";
        }
        return success;
    }
}
