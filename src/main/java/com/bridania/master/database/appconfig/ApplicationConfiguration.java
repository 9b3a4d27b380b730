/*
 * Models one app's configuration row in the global database: its id, display texts, logo and
 * drawable names, package location, sort order, removed flag and text colour. The nested table
 * class maps between row and object: it registers the columns, produces the CREATE TABLE
 * statement, builds instances from a cursor and looks a row up by app id. The private fields are
 * written only by the constructors and buildFromCursor.
 */
package com.bridania.master.database.appconfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public class ApplicationConfiguration extends Model {

    private final static String TAG = ApplicationConfiguration.class.getSimpleName();

	private int appId;
	private String logo;
	public String displayName;
	private String packageName;
	public String details;
	private long sortOrder;
    private boolean removed;
    private String backgroundDrawableName;
    private String logoDrawableName;
    private String textColor;

	/**
	 * These static accessors each dereference their argument, so passing a null instance throws
	 * NullPointerException.
	 */
	public static int getAppId(ApplicationConfiguration a) { return a.appId; }
	public static String getDetails(ApplicationConfiguration a) { return a.details; }
	public static String getDisplayName(ApplicationConfiguration a) { return a.displayName; }
    public static boolean isRemoved(ApplicationConfiguration a) { return a.removed; }
	public static String getLogo(ApplicationConfiguration a) { return a.logo; }
	public static String getPackage(ApplicationConfiguration a) { return a.packageName; }
	public static long getSortOrder(ApplicationConfiguration a) { return a.sortOrder; }
    public static String getBackgroundDrawableName(ApplicationConfiguration a) { return a.backgroundDrawableName; }
    public static String getLogoDrawableName(ApplicationConfiguration a) { return a.logoDrawableName; }
    public static String getTextColor(ApplicationConfiguration a) { return a.textColor; }

	/**
	 * Leaves every field at its Java default, and buildFromCursor then fills them from a row.
	 */
	public ApplicationConfiguration() { }

	/**
	 * Builds a default configuration from settings instead of a stored row: empty logo and
	 * details, the configured festival name, sort order 1, not removed, and white text.
	 */
	public ApplicationConfiguration(int appId) {
		this.appId = appId;
		this.logo = "";
		this.displayName = AppSettings.getInstance().getString(AppResources.StringRes.GP_FESTIVAL_NAME);
        // The API base URL plus a fixed path and the id, so appId 12 gives the base URL followed
        // by /api/Fest.svc/packages/12.
        this.packageName = AppSettings.getInstance().getApiBaseUrl() + "/api/Fest.svc/packages/" + appId;
		this.details = "";
		this.sortOrder = 1;
		this.removed = false;
        this.backgroundDrawableName = "";
        this.logoDrawableName = "";
        this.textColor = "#FFFFFF";
	}

	@Override
	public final long getId() { return this.appId; }

	@Override
	public final ModelType getModelType() { return ModelType.APPLICATION_CONFIGURATION; }

    @Override
    public String toString() { return this.displayName; }

    // --------------------------------------------------------------------------------------------
    // Object Tables

    public static final ApplicationConfigurationTable TABLE = new ApplicationConfigurationTable();

    public static final class ApplicationConfigurationTable extends ModelTable {

        @Override
        public final Model fromCursor(Cursor cursor) {
            return buildFromCursor(cursor);
        }

        protected ApplicationConfigurationTable() {
            // The column names registered here, those in getCreateTableSql and those read in
            // buildFromCursor must stay identical. A column added to one needs adding to the other
            // two.
            addColumn("AppID", new IntegerColumn("AppID"));
            addColumn("Logo", new StringColumn("Logo"));
            addColumn("DisplayName", new StringColumn("DisplayName"));
            addColumn("Package", new StringColumn("Package"));
            addColumn("Details", new StringColumn("Details"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("BackgroundDrawableName", new StringColumn("BackgroundDrawableName"));
            addColumn("LogoDrawableName", new StringColumn("LogoDrawableName"));
            addColumn("TextColor", new StringColumn("TextColor"));
        }

        @Override
        public final String getPrimaryKey() { return "AppID"; }

        @Override
        public final ModelType getModelType() { return ModelType.APPLICATION_CONFIGURATION; }

        @Override
        public final Collection<String> getTableNames() { return Arrays.asList(getTableName()); }

        @Override
        public final String getCreateTableSql() {
            // The column order here differs from the addColumn order, which is harmless because
            // columns are referenced by name. AppID as INTEGER PRIMARY KEY allows one row per app
            // id.
            StringBuilder sb = new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append("(")
                    .append("AppID INTEGER PRIMARY KEY,")
                    .append("Details TEXT,")
                    .append("DisplayName TEXT,")
                    .append("IsRemoved INTEGER,")
                    .append("Logo TEXT,")
                    .append("Package TEXT,")
                    .append("SortOrder INTEGER,")
                    .append("BackgroundDrawableName TEXT,")
                    .append("LogoDrawableName TEXT,")
                    .append("TextColor TEXT")
                    .append(")");
            return sb.toString();
        }

        @Override
        public final String getTableName() { return "ApplicationConfiguration"; }

        /**
         * Reads each column by name from the cursor's current row, so the caller must already have
         * moved the cursor onto a row and stays responsible for closing it.
         */
        private static ApplicationConfiguration buildFromCursor(Cursor c) {
            ApplicationConfiguration obj = new ApplicationConfiguration();
            obj.appId = getInt(c, "AppID");
            obj.details = getString(c, "Details");
            obj.displayName = getString(c, "DisplayName");
            obj.removed = getBoolean(c, "IsRemoved");
            obj.logo = getString(c, "Logo");
            obj.packageName = getString(c, "Package");
            obj.sortOrder = getLong(c, "SortOrder");
            obj.backgroundDrawableName = getString(c, "BackgroundDrawableName");
            obj.logoDrawableName = getString(c, "LogoDrawableName");
            obj.textColor = getString(c, "TextColor");
            return obj;
        }

        public static ApplicationConfiguration findByAppId(long appId) {
            Cursor cursor = null;
            try {
                cursor = DatabaseProvider.getGlobalDatabase().query(
                        TABLE.getTableName(), null, "AppID=?",
                        new String[] { Long.toString(appId) }, "SortOrder");
                // AppID is the primary key, so at most one row matches and the SortOrder ordering
                // cannot change which row is returned.
                if(cursor.moveToFirst()) {
                    return buildFromCursor(cursor);
                } else {
                    // An unknown app id is reported by throwing, never by returning null.
                    throw new SQLiteException("App ID does not exist in the "+TABLE.getTableName()+" table. AppId:" + appId);
                }
            } finally {
                // Closes the cursor on both the return path and the throw path. The null check
                // covers a query call that throws before cursor is assigned.
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
    }

}
