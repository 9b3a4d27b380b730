/*
 * Builds and migrates the app's SQLite schema through the `Database` base class. A static list of
 * CREATE statements is filled once when the class loads. It comes partly from SQL literals and
 * partly from schema objects on the model classes, and `onCreate` runs it in order for a new
 * database. `onUpgrade` brings an older file forward by running every numbered step whose
 * threshold is above the stored version. It calls overridable protected hooks for the steps below
 * 36, so a subclass can swap in its own SQL for those.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.facebook.sharing.FacebookGeneralShareModel;
import com.bridania.master.facebook.sharing.FacebookShareLocationModel;
import com.bridania.master.facebook.sharing.FacebookShareScheduleModel;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.DefaultModelLoader;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.model.FeaturedNews;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.TweetTables;
import com.bridania.master.model.Sponsor;
import com.bridania.master.model.Stage;
import com.bridania.master.model.Address;
import com.bridania.master.model.TimelineItem;
import com.bridania.master.model.VendorReview;
import com.bridania.master.model.Weather;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.EventArtist;
import com.bridania.master.model.EventReview;
import com.bridania.master.model.EventType;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.FeedItem;
import com.bridania.master.model.FeedSource;
import com.bridania.master.model.Lineup;
import com.bridania.master.model.LineupArtist;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.MapPinItemReview;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.MapOverlay;
import com.bridania.master.model.MapLocation;
import com.bridania.master.model.Parking;
import com.bridania.master.model.Partner;
import com.bridania.master.model.PushTag;
import com.bridania.master.model.RadioHistory;
import com.bridania.master.proximity.manager.geofence.Geofence;
import com.bridania.master.settings.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppDatabase extends Database {
	private static final String TAG = AppDatabase.class.getSimpleName();

	/**
	 * Static, so it is filled once per class load and shared by every instance, including
	 * `GlobalDatabase`. Its order is the order in which tables are created.
	 */
	private static final List<String> CREATE_STATEMENTS = new ArrayList<String>();
	static {
		// Mixes literal CREATE statements with ones produced by model schema objects. A literal
		// here must be kept in step with the matching ALTER steps in `onUpgrade`, since a fresh
		// database never runs them.
		String[] createTables = new String[] {
				"CREATE TABLE IF NOT EXISTS Artists(ArtistId INTEGER PRIMARY KEY,ArtistName TEXT,ArtistTitle TEXT,ArtistCompany TEXT,Likes INTEGER,IsLiked INTEGER,IsDirty INTEGER,LikedTime INTEGER,IsFeatured BOOLEAN,FeaturedSortOrder INTEGER,ArtistBio TEXT,ShoutOut TEXT,Twitter TEXT,SoundCloud TEXT,SpotifyTrackUri TEXT,InstagramUrl TEXT,IsRemoved INTEGER,Video TEXT,Website TEXT,OriginalImage TEXT,MasterImage TEXT,ListViewImage TEXT,SmallImage TEXT,BigImage TEXT,TimelineArtistId INTEGER,TimelineLineupId INTEGER,IsLineup INTEGER,IsMultiArtist INTEGER,Facebook TEXT)",
				"CREATE TABLE IF NOT EXISTS Events(EventId INTEGER PRIMARY KEY,EventTypeId \t\t\tINTEGER,StageId \t\t\t\tINTEGER,ArtistId \t\t\tINTEGER,EventTitle \t\t\tTEXT,StartTime \t\t\tINTEGER,EndTime \t\t\t\tINTEGER,Scheduled \t\t\tINTEGER,IsScheduled \t\t\tINTEGER,IsDirty \t\t\t\tINTEGER,ScheduledTime \t\tINTEGER,IsMultiArtist \t\tINTEGER,TicketingUrl\t\t\tSTRING,ShowInfo TEXT,AlertMessage TEXT,IsFeatured INTEGER,TicketStatus TEXT,IsPaidEvent INTEGER,NumberOfReviews INTEGER,AverageRating DOUBLE,DoorDate INTEGER,venueName TEXT,venueAddress TEXT,venueCity TEXT,venueState TEXT,venueZip TEXT,EventCapacity DOUBLE,TicketsAvailable DOUBLE,Waitlisted INTEGER,SchedulingServiceEventId INTEGER,AbsoluteStartTime INTEGER,AbsoluteEndTime INTEGER,RegistrationUrl)",
				EventArtist.TABLE.getCreateStatement(),
				EventReview.TABLE.getCreateStatement(),
				EventType.TABLE.getCreateStatement(),
				Faq.TABLE.getCreateStatement(),
				FaqCategory.TABLE.getCreateStatement(),
				FeaturedEvent.TABLE.getCreateStatement(),
				FeedItem.TABLE.getCreateStatement(),
				FeedSource.TABLE.getCreateStatement(),
				Lineup.TABLE.getCreateStatement(),
				LineupArtist.TABLE.getCreateStatement(),
				"CREATE TABLE IF NOT EXISTS MapPinCategories(MapPinCategoryId INTEGER PRIMARY KEY, SortOrder INTEGER, MapPinCategoryName TEXT, CategoryColor TEXT)",
				"CREATE TABLE IF NOT EXISTS MapPinItem(MapPinItemId INTEGER PRIMARY KEY,IsRemoved INTEGER,Likes INTEGER,MapPinId INTEGER,MapPinItemBigImageUrl TEXT,MapPinItemDescription TEXT,MapPinItemListViewImageUrl TEXT,MapPinItemMasterImageUrl TEXT,MapPinItemName TEXT,MapPinItemOriginalImageUrl TEXT,MapPinItemPrice DOUBLE,MapPinItemSmallImageUrl TEXT,MapPinItemSort INTEGER,Tries INTEGER,MapPinItemAverageRating DOUBLE,NumberOfReviews INTEGER,IsUserMenu INTEGER,IsUserTried INTEGER,IsDirty INTEGER,TriedTime INTEGER,PriceFrom DOUBLE,PriceTo DOUBLE)",
				MapPinItemReview.TABLE.getCreateStatement(),
				"CREATE TABLE IF NOT EXISTS MapPinItemType(MapPinItemTypeId INTEGER PRIMARY KEY,MapPinItemId INTEGER,SubTypeId INTEGER)",
				DefaultModelLoader.MAP_PIN_SUB_TYPES.getCreateStatement(),
				DefaultModelLoader.FILTERS.getCreateStatement(),
				DefaultModelLoader.IMAGE_OVERLAYS.getCreateStatement(),
				MapPinType.TABLE.getCreateStatement(),
				MapOverlay.TABLE.getCreateStatement(),
				"CREATE TABLE IF NOT EXISTS News(NewsId INTEGER PRIMARY KEY,NewsTitle TEXT,NewsText TEXT,AddDate INTEGER,CreatedDate INTEGER,FeedId INTEGER,GarmevelContentType TEXT,GarmevelContentUrl TEXT,DeepLinkUrl TEXT,IsFeatured BOOLEAN,SmallImageUrl TEXT,BigImageUrl TEXT,HasRead BOOLEAN)",
				MapLocation.TABLE.getCreateStatement(),
				Parking.TABLE.getCreateStatement(),
				Partner.TABLE.getCreateStatement(),
				"CREATE TABLE IF NOT EXISTS POI(MapPinId INTEGER PRIMARY KEY,MapPinTypeId INTEGER,MapPinName TEXT,MapPinDescription TEXT,Lat REAL,Long REAL,MapPinCommonLocation TEXT,IsRemoved INTEGER,IsFavorited BOOLEAN,BigImageUrl TEXT,ListViewImageUrl TEXT,MasterImageUrl TEXT,OriginalImageUrl TEXT,SmallImageUrl TEXT,TwitterHandle TEXT,MapPinTypeDisplayName TEXT,ReviewCount INTEGER,AverageRating DOUBLE,MapPinWebsite TEXT, BoothCode TEXT,Facebook TEXT,Instagram TEXT,LikedTime TEXT,IsDirty BOOLEAN,SortOrder INTEGER)",
				PushTag.loader.getCreateStatement(),
				RadioHistory.loader.getCreateStatement(),
				ScheduleDay.TABLE.getCreateStatement(),
				Sponsor.SCHEMA.getCreateStatement(),
				Stage.SCHEMA.getCreateStatement(),
				Address.SCHEMA.getCreateStatement(),
				"CREATE TABLE IF NOT EXISTS SubType(SubTypeId INTEGER PRIMARY KEY,SubTypeName TEXT,IsRemoved BOOLEAN,SortOrder INTEGER)",
				TimelineItem.TABLE.getCreateStatement(),
				VendorReview.TABLE.getCreateStatement(),
				MapPinAddress.TABLE.getCreateStatement(),
				Weather.TABLE.getCreateStatement(),
				new FacebookShareScheduleModel().getCreateTableSql(),
				new FacebookShareLocationModel().getCreateTableSql(),
				new FacebookGeneralShareModel().getCreateTableSql(),
				MapConfiguration.dao.getCreateStatement(),
				Geofence.TABLE.getCreateStatement(),
				FeaturedNews.TABLE.getCreateStatement(),
				EventAlert.SCHEMA.getCreateStatement(),
		};
		CREATE_STATEMENTS.addAll(Arrays.asList(createTables));
		// The tweet table statements are appended after all the others, so those tables are
		// created last.
		CREATE_STATEMENTS.addAll(Arrays.asList(TweetTables.TABLES));
	}

	/**
	 * The file name is the configured prefix, a hyphen and the major version; with prefix P and
	 * major version 3 the name is "P-3", so each major version gets a separate database file.
	 */
	AppDatabase(Context context, int majorVersion) {
		this(context, AppSettings.getInstance().getString(AppResources.ConfigKey.GP_DB_NAME_PREFIX_APP) + "-" + majorVersion);
	}

	public AppDatabase(Context context, String name) {
		super(context, name);
	}

	@Override
	protected void onCreate() {
		// Nothing here catches exceptions, so a failing statement propagates out and the
		// statements after it are not run.
		for (String sql : CREATE_STATEMENTS) {
			execSQL(sql);
		}
	}

	@Override
	protected int onUpgrade(int oldVersion, int newVersion) {
		// Version 7 or lower gets no column-by-column migration; it goes to `resetDatabase` and
		// none of the numbered steps below run.
		if (oldVersion <= 7) {
			resetDatabase();
		}

		else if (oldVersion <= newVersion) {
			// Each step is a separate `if`, not an `else if`, and the thresholds rise, so every
			// step above the old version runs in ascending order. For example, going from 36 to 45
			// runs the nine steps for 37 through 45. When `oldVersion` is greater than
			// `newVersion`, nothing runs.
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
			if (oldVersion < 36) {
				// If the first ALTER throws, GarmevelContentType is logged and GarmevelContentUrl is
				// never attempted.
				try {
					execSQL("ALTER TABLE News ADD COLUMN GarmevelContentType TEXT");
					execSQL("ALTER TABLE News ADD COLUMN GarmevelContentUrl TEXT");
				} catch (Exception e) {
					Log.e(TAG, "Upgrade to version 36 failed", e);
				}
			}
			// Each step has its own try block, so a failure skips the rest of that step only, and
			// the later steps still run.
			if (oldVersion < 37) {
				try {
					execSQL("ALTER TABLE POI ADD COLUMN LikedTime TEXT");
					execSQL("ALTER TABLE POI ADD COLUMN IsDirty BOOLEAN");
				} catch (Exception e) {
					Log.e(TAG, "Upgrade to version 37 failed", e);
				}
			}
			if (oldVersion < 38) {
				try {
					execSQL("ALTER TABLE News ADD COLUMN DeepLinkUrl TEXT");
				} catch (Exception e) {
					// This step reports failure through `printStackTrace` rather than `Log.e` with
					// `TAG`.
					e.printStackTrace();
				}
			}
			if (oldVersion < 39) {
				try {
					// Creates the `FeaturedNews` table first, then widens `News` for featured
					// items. If the create throws, none of the three `News` columns are attempted.
					execSQL(FeaturedNews.TABLE.getCreateStatement());
					execSQL("ALTER TABLE News ADD COLUMN IsFeatured BOOLEAN");
					execSQL("ALTER TABLE News ADD COLUMN SmallImageUrl TEXT");
					execSQL("ALTER TABLE News ADD COLUMN BigImageUrl TEXT");
				} catch (Exception e) {
					Log.e(TAG, "Upgrade to version 39 failed", e);
				}
			}
			if (oldVersion < 40) {
				try {
					execSQL(ScheduleDay.TABLE.getCreateStatement());
					// Runs the `ScheduleDay` create statement, then adds `ScheduleDayTitle`
					// through the table name taken from the schema object.
					execSQL("ALTER TABLE " + ScheduleDay.TABLE.getTableName() + " ADD COLUMN ScheduleDayTitle TEXT");
				} catch (Exception e) {
					Log.e(TAG, "Upgrade to version 40 failed", e);
				}
			}
			if (oldVersion < 41) {
				try {
					// Makes sure `News` exists before the ALTER. When `News` already exists
					// without `HasRead`, the create does nothing and the ALTER adds the column.
					// When the create builds the table, `HasRead` is already present, the ALTER
					// throws a duplicate-column error, and the catch logs it.
					execSQL("CREATE TABLE IF NOT EXISTS News(NewsId INTEGER PRIMARY KEY,NewsTitle TEXT,NewsText TEXT,AddDate INTEGER,CreatedDate INTEGER,FeedId INTEGER,GarmevelContentType TEXT,GarmevelContentUrl TEXT,DeepLinkUrl TEXT,IsFeatured BOOLEAN,SmallImageUrl TEXT,BigImageUrl TEXT,HasRead BOOLEAN)");
					execSQL("ALTER TABLE News ADD COLUMN HasRead BOOLEAN");
				} catch (Exception e) {
					Log.e(TAG, "Upgrade to version 41 failed", e);
				}
			}
			if (oldVersion < 42) {
				try {
					execSQL("CREATE TABLE IF NOT EXISTS News(NewsId INTEGER PRIMARY KEY,NewsTitle TEXT,NewsText TEXT,AddDate INTEGER,CreatedDate INTEGER,FeedId INTEGER,GarmevelContentType TEXT,GarmevelContentUrl TEXT,DeepLinkUrl TEXT,IsFeatured BOOLEAN,SmallImageUrl TEXT,BigImageUrl TEXT,HasRead BOOLEAN)");
					// These three ALTERs run only after the `News` create succeeds, and each one
					// runs only if the one before it did not throw.
					execSQL("ALTER TABLE " + MapPinType.TABLE.getTableName() + " ADD COLUMN StartSortTypeId INTEGER");
					execSQL("ALTER TABLE POI ADD COLUMN SortOrder INTEGER");
					execSQL("ALTER TABLE SubType ADD COLUMN SortOrder INTEGER");
				} catch (Exception e) {
					Log.e(TAG, "Upgrade to version 42 failed", e);
				}
			}
			if (oldVersion < 43) {
				try {
					// Creates the `PushTags` table for databases older than 43.
					execSQL(PushTag.loader.getCreateStatement());
					Log.e(TAG, "Creating PushTags table.");
				} catch (Exception e) {
					Log.e(TAG, "Error creating PushTags table", e);
				}
			}
			if (oldVersion < 44) {
				try {
					// Creates the `EventAlert` table for databases older than 44.
					execSQL(EventAlert.SCHEMA.getCreateStatement());
				} catch (Exception e) {
					Log.e(TAG, "Upgrade to version 43 failed", e);
				}
			}
			if (oldVersion < 45) {
				try {
					// Adds `tilesFolder` to `MapConfiguration` for databases older than 45.
					execSQL("ALTER TABLE MapConfiguration ADD COLUMN tilesFolder TEXT");
				} catch (Exception e) {
					Log.e(TAG, "Global upgrade to version 43 failed", e);
				}
			}
		}
		// Returns `newVersion` no matter whether any step failed, or whether a downgrade skipped
		// every step.
		return newVersion;
	}

	@Override
	public int getVersion() {
		// This is the highest step threshold in `onUpgrade`, so a new step needs this value raised
		// to match.
		return 45;
	}

	/**
	 * The hooks from here on are protected and called from `onUpgrade`. A subclass override
	 * changes what the step with that threshold runs, and the hook's name says nothing about the
	 * SQL an override sends.
	 */
	protected void addEventAbsoluteTimeColumns() {
		try {
			execSQL("ALTER TABLE Events ADD COLUMN AbsoluteStartTime INTEGER");
			execSQL("ALTER TABLE Events ADD COLUMN AbsoluteEndTime INTEGER");
		} catch (Exception e) {
			Log.e(TAG, "Upgrade to version 23 failed", e);
		}
	}

	protected void addPoiWebsiteColumn() {
		try {
			execSQL("ALTER TABLE POI ADD COLUMN MapPinWebsite TEXT");
		} catch (Exception e) {
			Log.e(TAG, "Upgrade to version 24 failed", e);
		}
	}

	/**
	 * A fresh database already has these columns from the `MapPinItemType` create statement, so
	 * only older files reach this ALTER.
	 */
	protected void addMapPinItemTypeColumns() {
		try {
			execSQL("ALTER TABLE MapPinItemType ADD COLUMN MapPinItemId INTEGER");
			execSQL("ALTER TABLE MapPinItemType ADD COLUMN SubTypeId INTEGER");
		} catch (Exception e) {
			Log.e(TAG, "Upgrade to version 25 failed", e);
		}
	}

	protected void addSponsorImage2xColumn() {
		try {
			// The table name comes from the `Sponsor` schema object rather than a literal.
			execSQL("ALTER TABLE " + Sponsor.SCHEMA.getTableName() + " ADD COLUMN SponsorImage2x TEXT");
		} catch (Exception e) {
			Log.e(TAG, "Upgrade to version 32 failed", e);
		}
	}

	protected void addArtistSpotifyColumn() {
		try {
			execSQL("ALTER TABLE Artists ADD COLUMN SpotifyTrackUri TEXT");
		} catch (Exception e) {
			Log.e(TAG, "Upgrade to version 33 failed", e);
		}
	}

	protected void addArtistInstagramColumn() {
		try {
			execSQL("ALTER TABLE Artists ADD COLUMN InstagramUrl TEXT");
		} catch (Exception e) {
			Log.e(TAG, "Upgrade to version 34 failed", e);
		}
	}

	protected void addPoiFavoritedColumn() {
		try {
			// `IsFavorited` is also in the `POI` create statement, so the ALTER is only needed for
			// files older than 35.
			execSQL("ALTER TABLE POI ADD COLUMN IsFavorited BOOLEAN");
		} catch (Exception e) {
			Log.e(TAG, "Upgrade to version 35 failed", e);
		}
	}

}
