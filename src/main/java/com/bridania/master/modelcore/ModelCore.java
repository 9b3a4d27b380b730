/*
 * Holds the process-wide model core: a root ModelTable that finds per-table loaders, a pool of
 * eight threads for cache loads, and the import of a JSON data package into the database.
 * getInstance creates the single instance on first use. importStream runs the import on the
 * caller's thread and feeds each record through the matching loader's parseRecord and then the
 * static upsert. loadModel reads one model through the shared ModelCache, and loadAsync keeps
 * LoadResults in the CacheRegistry map under soft references. The updating flag lets only one
 * import run at a time.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.model.DefaultModelLoader;
import com.bridania.master.model.MapLocation;
import com.bridania.master.model.Weather;
import com.bridania.master.modelcore.async.CacheRegistry;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.modelcore.cache.ModelCache;
import com.bridania.master.modelcore.cache.ModelCacheManager;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SettingsImportHolder;
import com.bridania.master.util.AppUtils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModelCore {

    private static final String TAG = ModelCore.class.getSimpleName();
    /**
     * Created once by initialize and then shared; initialize and getInstance guard it with the
     * class lock.
     */
    private static ModelCore instance;
    /**
     * The root loader: findLoader on it resolves a table name to that table's loader, and load
     * builds a model from its type and id.
     */
    private final ModelTable loader;
    private final ExecutorService executor;

    /**
     * Initialize core data structures for use.
     */
    private synchronized static void initialize(ModelTable loader) {
        // Checking for null inside the class lock stops a second caller from replacing an existing
        // instance.
        if (instance == null) {
            instance = new ModelCore(loader);
        }
    }

    /**
     * After this, each CacheLoadTask finds no previous result and calls loadData instead of
     * refreshData.
     */
    public static void clearCaches() {
        Map<String, SoftReference<LoadResult>> caches = CacheRegistry.getCaches();
        caches.clear();

        ModelCacheManager.getInstance().clear();
    }

    /**
     * If nothing has created the core yet, this builds one with DefaultModelLoader; the exception
     * is thrown only if that still leaves no instance.
     */
    public synchronized static ModelCore getInstance() {
        if (instance == null) {
            Log.e(TAG, "Core somehow null, retry initialization");
            ModelCore.initialize(new DefaultModelLoader());
            if (instance == null) {
                throw new IllegalStateException("ModelCore not initialized");
            }
        }
        return instance;
    }

    private ModelCore(ModelTable loader) {
        this.loader = loader;
        // The eight worker threads serve loadAsync.
        this.executor = Executors.newFixedThreadPool(8);
    }

    /**
     * Runs synchronously on the calling thread even though the task is a Runnable. newApp is
     * passed as the task's replaceExisting flag.
     */
    public final void importStream(InputStream is, Database db, boolean newApp) {
        Runnable importTask = new DataImportTask(this.loader, is, db, newApp);
        importTask.run();
    }

    /**
     * Inserts or updates the row keyed by primaryKey, or deletes it when the values flag it as removed.
     */
    public static void upsert(Database db, String tableName, String primaryKey, ContentValues cv) {

        // The IsRemoved flag is honoured for every table except ImageOverlays, ColorOverlays and
        // Weathers, where it is ignored.
        boolean bIsRemoved = false;

        if (!tableName.equals("ImageOverlays") && !tableName.equals("ColorOverlays") && !tableName.equals("Weathers")) {
            if(cv.containsKey("IsRemoved")) {
                bIsRemoved = cv.getAsBoolean("IsRemoved");
            }
        }

        // Dropped for all tables, so upsert never writes the IsRemoved column.
        cv.remove("IsRemoved");

        long constraintValue = 0;

        // If the key is missing, getAsLong returns null and unboxing it throws. The error is
        // logged and the row is matched against key 0.
        try {
            constraintValue = cv.getAsLong(primaryKey);
        } catch (Exception e) {
            Log.e(TAG, tableName + " " + primaryKey + " caused an error");
            e.printStackTrace();
        }

        String where = primaryKey + "= ?";

        boolean needsIns = false;
        // During a long import transaction, this lets other threads use the database between
        // records.
        if (db.sqlite.inTransaction()) {
            db.sqlite.yieldIfContendedSafely();
        }
        Cursor cursor = db.rawQuery("SELECT " + primaryKey + " FROM " + tableName + " WHERE " + where, new String[]{String.valueOf(constraintValue)});
        try {
            // True when a row with this key already exists; a query error counts as no row.
            needsIns = cursor.moveToFirst();
        } catch (SQLiteException e) {
            needsIns = false;
        } finally {
            cursor.close();
        }

        // There are four cases: an existing row flagged removed is deleted, an existing kept row
        // is updated, a new kept row is inserted, and a new removed row is ignored.
        if (needsIns) {
            if (bIsRemoved) {
                String[] whereArray = {String.valueOf(constraintValue)};
                db.delete(tableName, where, whereArray);
            } else {
                db.update(tableName, cv, primaryKey + "=" + constraintValue);
            }
        } else if (!bIsRemoved) {
            db.insert(tableName, cv);
        }
    }

    /**
     * With checkCache true, a cache hit returns at once and a fresh load is stored in the cache;
     * with false, the cache is neither read nor filled. It never returns null, because a null from
     * the loader becomes a NullPointerException.
     */
    public final Model loadModel(Model.ModelType modeltype, long id, boolean checkCache) throws Exception {
        /*
            Attempt to get the record from cache if possible (faster)
            if not, load from DB
        */
        Model toReturn = null;
        ModelCache cache = null;

        if (checkCache) {
            cache = ModelCacheManager.getInstance();
            toReturn = cache.get(modeltype, id);
            if (toReturn != null) {
                return toReturn;
            }
        }

        toReturn = loader.load(modeltype, id);
        if (toReturn == null) throw new NullPointerException("Null model returned from a loader for request: " + modeltype + "@" + id);

        if (checkCache) {
            cache.put(modeltype, toReturn);
        }

        return toReturn;
    }

    /**
     * The load runs on the pool. onDataLoaded is posted back to the thread that called this, which
     * must have a Looper because new Handler() needs one.
     */
    public final void loadAsync(String cacheKey, LoadResult.LoadListener callback) {
        executor.execute(new CacheLoadTask(cacheKey, callback));
    }

    /**
     * Calls refreshData on the previous result while its soft reference is still alive, and
     * loadData otherwise. The result is stored softly, so the garbage collector can drop it under
     * memory pressure.
     */
    final class CacheLoadTask implements Runnable {
        public final String key;
        public final LoadResult.LoadListener callback;
        public final Handler handler;

        public CacheLoadTask(String cacheKey, LoadResult.LoadListener callback) {
            this.key = cacheKey;
            this.callback = callback;
            this.handler = new Handler();
        }

        @Override
        public final void run() {
            Map<String, SoftReference<LoadResult>> caches = CacheRegistry.getCaches();

            // The map entry may be missing, or present with a referent already collected; both
            // cases lead to loadData.
            SoftReference<LoadResult> prev = caches.get(key);
            LoadResult prevLoadResult = prev == null ? null : prev.get();

            final LoadResult updatedLoadResult;
            if (prevLoadResult != null) {
                updatedLoadResult = callback.refreshData(prevLoadResult);
            } else {
                updatedLoadResult = callback.loadData();
            }

            // The result is stored before the callback is posted, so a later request for the same
            // key can refresh it even if onDataLoaded has not run yet.
            caches.put(key, new SoftReference<LoadResult>(updatedLoadResult));

            // loadData and refreshData run on the pool thread; only onDataLoaded runs on the
            // handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDataLoaded(updatedLoadResult);
                }
            });
        }
    }

    /**
     * Streams a package shaped as an object whose first member holds an array. Each array element
     * is an object naming one table with an array of records. A MapPins member instead holds an
     * object of pin-type names, each with its own record array.
     */
    private final class DataImportTask implements Runnable {

        private final ModelTable loader;

        private final InputStream stream;

        private final Database database;

        private final boolean replaceExisting;

        public DataImportTask(ModelTable loader, InputStream stream, Database database, boolean replaceExisting) {
            this.loader = loader;
            this.stream = stream;
            this.database = database;
            this.replaceExisting = replaceExisting;
        }

        @Override
        public final void run() {
            // The flag is checked and set under the instance lock. A second import that arrives
            // while one runs closes its stream and returns, so it is dropped, not queued.
            synchronized (ModelCore.this) {
                if (updating) {
                    AppUtils.closeStreamQuietly((Closeable) stream);
                    return;
                } else {
                    updating = true;
                }
            }

            // A null stream is only logged; the flag is cleared and no import is tried.
            if (stream == null) {
                Log.e(TAG, "Core data download failed. Update completed abnormally.");
                updating = false;
            } else {

            long startTime;
            long timerParse;
            long timerInsert;
            try {
                JsonReader jreader;
                InputStreamReader reader;

                boolean bMapPinsFound = false;
                boolean bMapPinsGroupOpen = false;
                boolean bMapPinTypesLoaded = false;
                List<String> mapPinTypeNames = new ArrayList<String>();

                boolean bBeginObject;
                timerParse = 0L;
                timerInsert = 0L;
                reader = new InputStreamReader(stream, "UTF8");

                jreader = new JsonReader(reader);
                // Lenient mode accepts input that strict JSON parsing would reject.
                jreader.setLenient(true);
                try {
                    jreader.beginObject();
                } catch (IOException e) {
                    Log.e(TAG, "Error in the JSON package");
                    updating = false;
                    return;
                }

                // The first member's name is not checked. If its value is a string, nothing is
                // imported; this return still closes the stream in the finally block and skips
                // onDataImported.
                jreader.nextName();
                String firstToken = jreader.peek().toString();
                if (firstToken.equals("STRING")) {
                    updating = false;
                    return;
                }

                jreader.beginArray();
                startTime = System.nanoTime();

                while (jreader.hasNext()) {
                    //  Go into the first object of the array
                    //  If we are handling MapPins, we need to store each MapPinType as it comes in
                    if (!bMapPinsGroupOpen) {
                        jreader.beginObject();
                        bBeginObject = true;
                    } else {
                        bBeginObject = false;
                    }

                    //  This is the name
                    String tableName = jreader.nextName();

                    //  Check for MapPins so we know that we need to handle MapPins and MapPinTypes
                    if (tableName.equalsIgnoreCase("MapPins")) {
                        //Descend into the map pins
                        jreader.beginObject();
                        //get the first map pin type
                        tableName = jreader.nextName();
                        // The group stays open across loop turns, so the next pin-type name is
                        // read without opening a new object, and hasNext then walks the members of
                        // the MapPins object.
                        bMapPinsFound = true;
                        bMapPinsGroupOpen = true;
                        bBeginObject = true;
                    }


                    //  if you are loading MapPins, load MapPinType name data
                    if (bMapPinsGroupOpen && !bMapPinTypesLoaded) {
                        // Pin-type names come from rows already in MapPinTypes, including
                        // those committed earlier in this import. They are loaded once per
                        // MapPins group.
                        String[] columns = {"MapPinTypeName"};
                        Cursor typeCursor = database.query("MapPinTypes", columns, null, null, null);

                        try {
                            // Walks every row. bMapPinTypesLoaded becomes true only when at least
                            // one row exists, so an empty MapPinTypes table is queried again on
                            // the next pin-type member.
                            typeCursor.moveToFirst();

                            while (typeCursor.getPosition() < typeCursor.getCount()) {
                                mapPinTypeNames.add(typeCursor.getString(typeCursor.getColumnIndex("MapPinTypeName")));
                                bMapPinTypesLoaded = true;
                                typeCursor.moveToNext();
                            }
                        } finally {
                            typeCursor.close();
                        }
                    }

                    JsonToken peek = jreader.peek();

                    // A Settings member holding an object goes to the settings importer instead of
                    // a table loader.
                    if (tableName.equalsIgnoreCase("Settings") && peek == JsonToken.BEGIN_OBJECT) {
                        SettingsImportHolder.instance.importSettings(jreader, database, replaceExisting);
                    } else {
                        ModelTable itemLoader;
                        // The POI loader parses members named after a known pin type, and the
                        // MapLocation table when it appears inside MapPins.
                        if (mapPinTypeNames.contains(tableName) ||
                                (bMapPinsGroupOpen && tableName.equals(MapLocation.loader.getTableName()))) {
                            itemLoader = loader.findLoader(Model.ModelType.POI.name()); //get the POI loader
                        } else {
                            itemLoader = loader.findLoader(tableName);
                        }

                        // Unknown members are skipped whole. The enclosing object is closed only
                        // if this turn opened it, and inside MapPins the group is closed when no
                        // pin type follows.
                        if (itemLoader == null) {
                            Log.e(TAG, "Can't find loader for: " + tableName + ". Skipping subpackage.");
                            jreader.skipValue();
                            if (bBeginObject)
                                jreader.endObject();

                            if (bMapPinsGroupOpen) {
                                if (jreader.peek().toString().equalsIgnoreCase("END_OBJECT")) {
                                    jreader.endObject();
                                    jreader.endObject();
                                    mapPinTypeNames.clear();
                                    bMapPinTypesLoaded = false;
                                    bMapPinsGroupOpen = false;
                                } else {
                                    bMapPinsFound = true;
                                }
                            }
                            continue;
                        }

                        // Weather rows are deleted before the new ones are written, so the package
                        // replaces rather than merges them; upsert also ignores IsRemoved for this
                        // table.
                        if (tableName.equalsIgnoreCase("Weathers")) {
                            Weather.clearAll(database);
                        }

                        jreader.beginArray();

                        try {
                            // All records of one table share a transaction, which is marked
                            // successful only after the last record. A parse or write error ends
                            // the import without marking this table's records successful. Tables
                            // handled earlier have already ended their own transactions.
                            database.sqlite.beginTransactionNonExclusive();

                            while (jreader.hasNext()) {

                                ContentValues cV;
                                long startParse = System.nanoTime();

                                if (itemLoader == null || loader == null)
                                    Log.e(TAG, "there is a null\n" + itemLoader + "\n" + jreader + "\n" + loader + "\n");
                                //  Parse this record
                                cV = itemLoader.parseRecord(jreader, loader, database);
                                timerParse += System.nanoTime() - startParse;
                                long startInsert = System.nanoTime();

                                //  Upsert the record
                                upsert(database, itemLoader.getTableName(), itemLoader.getPrimaryKey(), cV);
                                timerInsert += System.nanoTime() - startInsert;
                            }

                            database.sqlite.setTransactionSuccessful();

                        } finally {
                            database.endTransaction();
                        }

                        jreader.endArray();
                    }

                    // Inside MapPins, a following END_OBJECT means the last pin type is done. The
                    // MapPins object and its enclosing array element are then closed, and the
                    // pin-type names are reset for any later MapPins member. Otherwise the next
                    // turn reads another pin type.
                    if (bMapPinsGroupOpen) {
                        if (jreader.peek().toString().equalsIgnoreCase("END_OBJECT")) {
                            jreader.endObject();
                            jreader.endObject();
                            mapPinTypeNames.clear();
                            bMapPinTypesLoaded = false;
                            bMapPinsGroupOpen = false;
                        } else {
                            bMapPinsFound = true;
                        }
                    } else {
                        jreader.endObject();
                    }

                }

                // Consumes the closing bracket of the outer array, if present, before closing the
                // top-level object.
                if (jreader.peek().toString().equalsIgnoreCase("END_ARRAY")) {
                    jreader.endArray();
                }
                jreader.endObject();
            } catch (Exception e) {
                // Any failure is logged, clears the flag and returns without calling
                // onDataImported; the finally block still closes the stream.
                Log.e(TAG, "Core data processing failed. Update completed abnormally", e);
                updating = false;
                return;
            } finally {
                AppUtils.closeStreamQuietly((Closeable) stream);
            }

            // AppSettings is notified only by imports run with the flag false.
            if (!this.replaceExisting) {
                AppSettings.getInstance().onDataImported();
            }

            updating = false;

            }
        }

    }

    /**
     * Volatile because it is cleared outside the lock, so other threads see the reset.
     */
    private volatile boolean updating = false;

}
