/*
 * Runs a second database that reuses the whole app schema and adds an `ApplicationConfiguration`
 * table and the `PushTag` table on creation. Its own version ceiling is 35, and it overrides every
 * upgrade hook. Several hooks send different SQL aimed at configuration tables, while others
 * repeat `AppDatabase`'s statements under this class's log tag. All overrides are final, so no
 * further subclass can change them.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.model.Sponsor;
import com.bridania.master.model.PushTag;
import com.bridania.master.database.appconfig.ApplicationConfiguration;

public class GlobalDatabase extends AppDatabase {
	private static final String TAG = GlobalDatabase.class.getSimpleName();

	GlobalDatabase(Context context) {
		// The file name is the global prefix alone, with no major-version suffix as the
		// `AppDatabase` constructor adds.
		super(context, AppSettings.getInstance().getString(AppResources.ConfigKey.GP_DB_NAME_PREFIX_GLOBAL));
	}

	@Override
	protected final void onCreate() {
		// The full app schema is created first, and then the two extra tables are added on top.
		super.onCreate();
		execSQL(ApplicationConfiguration.TABLE.getCreateStatement());
		execSQL(PushTag.loader.getCreateStatement());
	}

	@Override
	protected final int onUpgrade(int oldVersion, int newVersion) {
		// Same thresholds as `AppDatabase` up to 35, and nothing above, since this database's
		// version is 35.
		if (oldVersion <= 7) {
			resetDatabase();
		} else if (oldVersion <= newVersion) {
			if (oldVersion < 23) {
				addEventAbsoluteTimeColumns();
			}
			if (oldVersion < 24) {
				addPoiWebsiteColumn();
			}
			if (oldVersion < 25) {
				addMapPinItemTypeColumns();
			}
			if (oldVersion < 32) {
				addSponsorImage2xColumn();
			}
			if (oldVersion < 33) {
				addArtistSpotifyColumn();
			}
			if (oldVersion < 34) {
				addArtistInstagramColumn();
			}
			if (oldVersion < 35) {
				addPoiFavoritedColumn();
			}
		} else {
			// Reached only on a downgrade where `oldVersion` is above 7. In that case
			// `AppDatabase.onUpgrade` takes neither branch and hands back `newVersion` unchanged.
			newVersion = super.onUpgrade(oldVersion, newVersion);
		}
		return newVersion;
	}

	@Override
	public final int getVersion() {
		// Caps the steps `onUpgrade` can run; a new step above 35 needs this raised.
		return 35;
	}

	// The upgrade hooks are reused here for the global database's own tables.
	@Override
	protected final void addEventAbsoluteTimeColumns() {
		// Step 23 for this database adds `BackgroundDrawableName` to `ApplicationConfiguration`
		// instead of changing `Events`.
		try {
			execSQL("ALTER TABLE ApplicationConfiguration ADD COLUMN BackgroundDrawableName TEXT");
		} catch (Exception e) {
			Log.e(TAG, "Global upgrade to version 23 failed", e);
		}
	}

	@Override
	protected final void addPoiWebsiteColumn() {
		try {
			// Step 24 adds the two KML URL columns to `MapConfiguration`; if the first fails, the
			// second is not attempted.
			execSQL("ALTER TABLE MapConfiguration ADD COLUMN kmlURLs TEXT");
			execSQL("ALTER TABLE MapConfiguration ADD COLUMN Update_kmlURLs TEXT");
		} catch (Exception e) {
			Log.e(TAG, "Global upgrade to version 24 failed", e);
		}
	}

	@Override
	protected final void addMapPinItemTypeColumns() {
		try {
			// Step 25 adds `LogoDrawableName` and then `TextColor` to `ApplicationConfiguration`.
			execSQL("ALTER TABLE ApplicationConfiguration ADD COLUMN LogoDrawableName TEXT");
			execSQL("ALTER TABLE ApplicationConfiguration ADD COLUMN TextColor TEXT");
		} catch (Exception e) {
			Log.e(TAG, "Global upgrade to version 25 failed", e);
		}
	}

	@Override
	protected final void addSponsorImage2xColumn() {
		try {
			// Same SQL as the parent hook; overriding it only changes the logged tag and message.
			execSQL("ALTER TABLE " + Sponsor.SCHEMA.getTableName() + " ADD COLUMN SponsorImage2x TEXT");
		} catch (Exception e) {
			Log.e(TAG, "Global upgrade to version 32 failed", e);
		}
	}

	@Override
	protected final void addArtistSpotifyColumn() {
		try {
			execSQL("ALTER TABLE Artists ADD COLUMN SpotifyTrackUri TEXT");
		} catch (Exception e) {
			Log.e(TAG, "Global upgrade to version 33 failed", e);
		}
	}

	@Override
	protected final void addArtistInstagramColumn() {
		try {
			execSQL("ALTER TABLE Artists ADD COLUMN InstagramUrl TEXT");
		} catch (Exception e) {
			Log.e(TAG, "Global upgrade to version 34 failed", e);
		}
	}

	@Override
	protected final void addPoiFavoritedColumn() {
		try {
			// Same statement as `AppDatabase`'s step 35, logged under this class's tag.
			execSQL("ALTER TABLE POI ADD COLUMN IsFavorited BOOLEAN");
		} catch (Exception e) {
			Log.e(TAG, "Upgrade to version 35 failed", e);
		}
	}
}
