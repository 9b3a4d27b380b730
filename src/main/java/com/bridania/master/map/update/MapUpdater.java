/*
 * Checks, downloads and unpacks map updates and keeps map configurations in the per-app databases.
 * Each public entry point that touches the remote side starts an AsyncTask: the update check, the
 * tile download and the thumbnail render. Each task calls fetchMapUpdateInfo for the remote entry
 * that matches the local configuration and compares its version with the configuration's effective
 * version. Downloads pass through extractMapFiles, which writes the stream to disk, unpacks the
 * outer archive with unzipMap and then unpacks each nested archive in place. syncMapConfigurations
 * and unpackAssetMaps run synchronously on the calling thread.
 */
package com.bridania.master.map.update;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;

import com.bridania.master.assets.AssetInfo;
import com.bridania.master.assets.AssetLoader;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.MapConfigParser;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.LocaleUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUpdater {


    private static final String TAG = MapUpdater.class.getSimpleName();

    /**
     * Callback interface that will trigger when a map update check is complete
     */
    public interface UpdateCallback {
       /**
        * Receives true only when the remote version is higher than the local effective version. It
        * receives false when the remote data can't be fetched, when the configuration is null, or
        * when the comparison throws.
        */
       void onUpdateResult(boolean needsUpdate);
    }

    /**
     * Callback interface that will trigger when an async task is complete
     */
    public interface ProgressListener {

        /**
         * Call to update a progress bar in the UI
         *
         * @param progress progress should be between 0 and 100
         */
        void onProgress(int progress);

        /**
         * This will be called when the AsyncTask is complete.
         *
         * @param result whether the update ran without error
         */
        void onComplete(boolean result);
    }

    /**
     * The bitmap passed here is null when there is no newer version, when the fetch fails, or when
     * the image can't be decoded or written.
     */
    public interface BitmapListener {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Will determine whether or not there is a map update
     * that needs to occur and alert the UpdateCallback.
     *
     * You are responsible for implementing the UpdateCallback
     *
     * @param config map configuration to use
     * @param callback callback that will trigger when the check is complete
     */
    public static void checkForMapUpdate(final MapConfiguration config,
                                         final UpdateCallback callback) {
        // The wrapper forwards the task's result to the caller's callback, which runs from the
        // task's onPostExecute.
        MapUpdateCheckTask mapUpdateCheckTask = new MapUpdateCheckTask(new MapUpdateCheckTask.UpdateCheckListener() {
            @Override
            public void onResult(boolean needsUpdate) {
                callback.onUpdateResult(needsUpdate);
            }
        }, config);
        // Only starts the background task, so the result arrives later through the callback and
        // not as a return value.
        mapUpdateCheckTask.execute();
    }

    /**
     * For each non-promoter app, fetches mapupdate.json in the system language, parses it into
     * configurations and upserts each one. The fetch and the database writes all run on the
     * calling thread.
     */
    public static void syncMapConfigurations() {
        // One AssetInfo is reused across loop iterations. Every field the loop relies on is
        // overwritten on each pass, so nothing carries over from the previous app.
        final AssetInfo assetInfo = new AssetInfo();
        final MapConfigParser mapService = new MapConfigParser();
        ArrayList<Integer> apps = AppSettings.getInstance().getAppIds();
        for (int i = 0; i < apps.size(); i++) {
            if (!AppUtils.isPromoterApp(apps.get(i))) {
                assetInfo.festivalId = apps.get(i);
                assetInfo.subFolder = "map_configurations";
                assetInfo.assetRoot = "maps";
                assetInfo.fileName = "mapupdate.json";
                // There is no fallback language here, unlike fetchMapUpdateInfo, which falls back
                // to "eng" when the system language isn't supported.
                assetInfo.category = LocaleUtils.getSystemLanguage().isoCode;
                String response = AssetLoader.fetchAsset(AppContext.context, assetInfo);
                // An app whose fetch returns null is skipped without writing anything.
                if (response != null) {
                    List<MapConfiguration> mapConfigs = mapService.parseMapConfigs(response);
                    for (MapConfiguration mapConfig : mapConfigs) {
                        ContentValues cv = new ContentValues();
                        cv.put("tilesFolder", mapConfig.tilesFolder);
                        cv.put("NELat", mapConfig.neLat);
                        cv.put("NELon", mapConfig.neLon);
                        cv.put("SWLat", mapConfig.swLat);
                        cv.put("SWLon", mapConfig.swLon);
                        cv.put("kmlURLs", mapConfig.kmlUrls);
                        cv.put("Id", mapConfig.mapId);
                        cv.put("AppId", mapConfig.appId);
                        cv.put("TypeKey", mapConfig.typeKey);
                        cv.put("SortOrder", mapConfig.sortOrder);
                        cv.put("LocalKey", mapConfig.localKey);
                        cv.put("InitialZoom", mapConfig.initialZoom);
                        cv.put("MaxZoom", mapConfig.maxZoom);
                        cv.put("MinZoom", mapConfig.minZoom);
                        cv.put("DisplayName", mapConfig.displayName);
                        cv.put("UpdateKey", mapConfig.updateKey);
                        cv.put("VersionNumber", mapConfig.versionNumber);
                        cv.put("PinGroupingEnabled", mapConfig.pinGroupingEnabled);
                        // The database is chosen from the parsed configuration's appId, not from
                        // the app id of the current loop pass.
                        Database database = DatabaseProvider.getAppDatabase(mapConfig.appId);
                        // The "Id" column is passed as the key for the upsert of this row.
                        ModelCore.getInstance().upsert(database, "MapConfiguration", "Id", cv);
                    }
                }
            }
        }
    }

    /**
     * Counts the configurations of every app through getAll. The result is true as soon as any one
     * configuration is stored.
     */
    public static boolean hasMapConfigurations() {
        ArrayList<MapConfiguration> configs = MapConfiguration.dao.getAll();
        return configs.size() != 0;
    }

    /**
     * For each stored configuration, lists the bundled asset folder maps/appId/updateKey/localKey
     * and extracts every file in it as a map archive into the configuration's base path.
     */
    public static void unpackAssetMaps(Context context) {
        ArrayList<Integer> apps = AppSettings.getInstance().getAppIds();
        for (int i = 0; i < apps.size(); i++) {
            ArrayList<MapConfiguration> mapConfiguration = MapConfiguration.dao.getByAppId(apps.get(i));
            for (MapConfiguration mapConfig : mapConfiguration) {
                try {
                    String relativeAssetPath = "maps" + File.separator + mapConfig.appId + File.separator + mapConfig.updateKey + File.separator + mapConfig.localKey;
                    final String[] assetPathArray = context.getAssets().list(relativeAssetPath);
                    // On an empty asset folder, index 0 throws. The catch below handles it, so
                    // that configuration is skipped and the loop moves on to the next one.
                    Log.d(TAG, "filename:" + assetPathArray[0]);
                    for (String value : assetPathArray) {
                        InputStream in = context.getAssets().open(relativeAssetPath + File.separator + value);
                        // The temporary zip path is the base path with the asset file name
                        // appended. A null listener means no progress is reported.
                        extractMapFiles(AppContext.context, in, mapConfig, null, mapConfig.getBasePath(AppContext.context) + value);
                    }
                } catch (Exception e) {
                    // Failures are printed per configuration, so one bad bundle does not stop the
                    // others from being unpacked.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Downloads, decompresses and applies the map update in a background
     * task, reporting progress and the result to the listener.
     */
    public static void downloadMap(Context context,
                                   MapConfiguration mapConfig,
                                   final ProgressListener listener) {

        // The wrapper forwards progress and completion to the caller's listener. Both come from
        // the task: progress from extractMapFiles and completion from onPostExecute.
        MapDownloadTask task = new MapDownloadTask(context, new ProgressListener() {
            @Override
            public void onProgress(int percentComplete) {
                listener.onProgress(percentComplete);
            }

            @Override
            public void onComplete(boolean result) {
                listener.onComplete(result);
            }
        }, mapConfig);

        // Returns at once; the download and unpacking run in the background.
        task.execute();
    }

    /**
     * Starts a background task that downloads the remote map image and saves it, but only when the
     * remote version is newer. The display's size is captured when the task is built.
     */
    public static void renderMapThumbnail(Context context, Display display, MapConfiguration config, final BitmapListener listener) {
        MapThumbnailTask task = new MapThumbnailTask(context, display, new BitmapListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                listener.onBitmapReady(bitmap);
            }
        }, config);

        // The bitmap arrives through the listener once the task finishes.
        task.execute();
    }

    /**
     * Returns null only when the asset fetch fails. If no entry matches, or JSON parsing fails
     * partway, it returns an object whose fields stay at their defaults, with version 0. The
     * festival id comes from the app settings, not from the configuration.
     */
    private static MapUpdateInfo fetchMapUpdateInfo(MapConfiguration localMapConfig) {
        final AssetInfo assetInfo = new AssetInfo();
        assetInfo.festivalId = AppSettings.getInstance().getFestivalId();
        assetInfo.subFolder = "map_configurations";
        assetInfo.assetRoot = "maps";
        assetInfo.fileName = "mapupdate.json";

        // Unsupported system languages fall back to the "eng" category.
        if (AppUtils.isLanguageSupported()) {
            assetInfo.category = LocaleUtils.getSystemLanguage().isoCode;
        } else {
            assetInfo.category = "eng";
        }

        String response = AssetLoader.fetchAsset(AppContext.context, assetInfo);

        if (response == null) {
            return null;
        }

        MapUpdateInfo updateInfo = new MapUpdateInfo();

        final String iOSKey = "iOS";
        final String mapsKey = "maps";
        final String mapIdKey = "identifier";
        final String assetUrlKey = "asset_url";
        final String initialZoomKey = "initial_zoom";
        final String kmlUrlsKey = "kmlURLs";
        final String mapVersionKey = "MapVersionNumber";
        final String coordinateKey = "coordinates";

        final String swLatKey = "sw_lat";
        final String neLatKey = "ne_lat";
        final String swLongKey = "sw_lon";
        final String neLongKey = "ne_lon";

        final String mapTypeKey = "map_type";

        try {
            JSONObject json = new JSONObject(response);
            JSONObject jsonObject = json.getJSONObject(iOSKey);
            JSONArray jsonArray = jsonObject.getJSONArray(mapsKey);
            // The loop never breaks early, so when several entries match, later ones overwrite the
            // earlier ones. Coordinates and KML URLs from an earlier match survive if a later
            // match lacks them.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mapJson = jsonArray.getJSONObject(i);
                String mapIdentifier = mapJson.getString(mapIdKey);
                String splitIdentifiers[] = mapIdentifier.split("-");
                // Takes the part of the identifier after the first hyphen, so "map-12" gives 12.
                // An identifier with no hyphen throws ArrayIndexOutOfBoundsException. Non-numeric
                // text throws NumberFormatException. Neither is a JSONException, so both escape
                // this method.
                int identifierId = Integer.valueOf(splitIdentifiers[1]);

                if (identifierId == localMapConfig.getId()) {
                    updateInfo.mapType = mapJson.getString(mapTypeKey);
                    updateInfo.version = mapJson.getInt(mapVersionKey);
                    updateInfo.assetUrl = mapJson.getString(assetUrlKey);
                    updateInfo.initialZoom = mapJson.getLong(initialZoomKey);

                    // isNull is true for a missing key or a JSON null. In either case the four
                    // bounds stay at 0.0.
                    if (!mapJson.isNull(coordinateKey)) {
                        JSONObject coordinateJson = mapJson.getJSONObject(coordinateKey);
                        updateInfo.swLat = coordinateJson.getDouble(swLatKey);
                        updateInfo.swLon = coordinateJson.getDouble(swLongKey);
                        updateInfo.neLat = coordinateJson.getDouble(neLatKey);
                        updateInfo.neLon = coordinateJson.getDouble(neLongKey);
                    }

                    if (!mapJson.isNull(kmlUrlsKey)) {
                        // The KML URLs are kept as the JSON array's text, not as a list.
                        updateInfo.kmlUrls = mapJson.getJSONArray(kmlUrlsKey).toString();
                    }
                }
            }

            // Version stays 0 when no entry matched, so callers see no newer version whenever the
            // local effective version is 0 or more.
            return updateInfo;

        } catch (JSONException e) {
            // A parse error is printed, and whatever fields were already filled are returned
            // below.
            e.printStackTrace();
        }

        return updateInfo;
    }


    /**
     * Writes the stream to zipFilePath, unpacks it into the base path, and deletes the archive. It
     * then unpacks every plain file in the unpacked map folder in place as a nested zip. Returns
     * the outer map folder first, then one path per nested archive. Any exception stops the work
     * and is thrown on.
     */
    public static List<String> extractMapFiles(Context context, InputStream in, MapConfiguration config, ProgressListener listener, String zipFilePath) throws IOException {
        // The outer map folder path goes first in the list. One entry follows per nested archive
        // that was unpacked.
        List<String> mapPaths = new ArrayList<String>();

        try {
            File zipFile = new File(zipFilePath);
            File baseFolder = new File(config.getBasePath(context));

            // File.delete removes a directory only when it is empty. A populated base folder
            // therefore stays, and its files are overwritten by the unzip.
            if (baseFolder.exists()) {
                baseFolder.delete();
            }
            // writeStreamToFile closes the input stream once it has copied it.
            writeStreamToFile(in, zipFile);
            // Returns the last directory entry outside any MACOS folder, which becomes the folder
            // searched for nested archives.
            String mapPathName = unzipMap(zipFile, baseFolder);
            mapPaths.add(mapPathName);
            zipFile.delete();

            // mapPathName is null when the outer archive has no directory entry outside MACOS. new
            // File(null) then throws, which ends the extraction.
            File archivedMapPaths = new File(mapPathName);
            // listFiles returns null when the path isn't a readable directory. The loop then
            // throws a NullPointerException, which is caught and thrown on.
            File[] archivedMapFiles = archivedMapPaths.listFiles();
            for(int i = 0; i < archivedMapFiles.length; i++){

                File tilesZipFile = archivedMapFiles[i];
                if(!tilesZipFile.isDirectory()){
                    if(listener != null) {
                        // Progress comes from the entry's index among all listed entries,
                        // directories included. With 4 entries, i = 2 gives (2/4)*100 = 50, so the
                        // highest value reported is 75. A single entry reports 100 instead of 0.
                        int progress = (int) ((1.0f * i/archivedMapFiles.length)*100);
                        if(archivedMapFiles.length != 1) {
                            listener.onProgress(progress);
                        } else {
                            listener.onProgress(100);
                        }
                    }
                    // Each nested archive unpacks into its own parent folder, next to where it was
                    // found. The archive is then deleted, so only its contents remain.
                    String unzipPath = unzipMap(tilesZipFile, tilesZipFile.getParentFile().getAbsoluteFile());
                    mapPaths.add(unzipPath);
                    tilesZipFile.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The exception is printed and thrown again, so callers such as updateMap or
            // unpackAssetMaps decide how to handle it.
            throw e;
        }

        return mapPaths;
    }

    /**
     * Copies the stream to destFile in 1 KB chunks, creating parent folders as needed, and closes
     * both streams. Errors are printed and thrown on.
     */
    private static void writeStreamToFile(InputStream in, File destFile) throws IOException {
        try {
            File dir = destFile.getParentFile();

            // Missing parent folders are created first, or opening the output stream would fail.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            if (!destFile.exists()) {
                destFile.createNewFile();
            } else {
                destFile.createNewFile();
            }

            OutputStream out = new FileOutputStream(destFile);

            int read = 0;
            byte[] bytes = new byte[1024];

            // The loop stops on a read of 0 or less. With a non-empty buffer, read returns 0 only
            // at end of stream, where it actually returns -1.
            while ((read = in.read(bytes)) > 0) {
                out.write(bytes, 0, read);
            }
            // The streams are closed only on the success path; an exception skips these two lines.
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     *
     * @param zipFile Should be an existing file.
     * @param targetDirectory local directory to unzip the contents of
     *            the zipFile into
     * @return the path of the last directory entry that is not inside a
     *            MACOS folder, or null if there is none
     */
    private static String unzipMap(File zipFile, File targetDirectory) throws IOException {
        ZipFile zf = new ZipFile(zipFile);
        String mapDirectoryPath = null;
        // The trailing separator stops a sibling folder from passing the prefix check. For a
        // target of /a/map, the path /a/map2/x does not start with /a/map/.
        String targetPath = targetDirectory.getCanonicalPath() + File.separator;
        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            File file = new File(targetDirectory, entry.getName());
            // Skip entries whose names would place them outside the target directory
            if (!file.getCanonicalPath().startsWith(targetPath)) {
                continue;
            }
            if (entry.isDirectory()) {
                file.mkdirs();
                String dirPath = file.getPath();
                // Any path containing "MACOS" is ignored here. Among the rest, the entry that
                // comes last in the archive's order wins.
                if (!dirPath.contains("MACOS")) {
                    mapDirectoryPath = file.getPath();
                }
            } else {
                // Parent folders are created for every file, because an archive need not contain
                // directory entries for them.
                file.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);

                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copyStream(in, out);
                    } finally {
                        out.close();
                    }
                } catch(Exception e) {
                    // A failure writing one entry is printed and the loop goes on to the next
                    // entry, so an archive can end up partly unpacked.
                    e.printStackTrace();
                } finally {
                    in.close();
                }
            }
        }
        return mapDirectoryPath;
    }

    private static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        int read = 0;
        byte[] bytes = new byte[1024];

        // Unlike writeStreamToFile, this loop keeps going on a read of 0 and stops only at -1.
        while ((read = in.read(bytes)) >= 0) {
            out.write(bytes, 0, read);
        }
    }

    /**
     * Runs the version check off the main thread and reports a boolean through onPostExecute.
     */
    private static final class MapUpdateCheckTask extends AsyncTask<Object, Integer, Boolean> {
        private UpdateCheckListener listener;
        private MapConfiguration configuration;

        private interface UpdateCheckListener {
            void onResult(boolean needsUpdate);
        }

        private MapUpdateCheckTask(UpdateCheckListener listener, MapConfiguration configuration) {
            this.listener = listener;
            this.configuration = configuration;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object[] params) {
            return checkNeedsUpdate();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            listener.onResult(result);
        }

        /**
         * Returns false when the fetch returns null, when the configuration is null, or when the
         * comparison throws.
         */
        private Boolean checkNeedsUpdate() {
            MapUpdateInfo updateInfo = fetchMapUpdateInfo(configuration);

            if (updateInfo == null) {
                return false;
            }

            try {
                if (configuration != null) {
                    // For example, a remote version of 5 against an effective local version of 4
                    // gives true. Equal versions give false.
                    return updateInfo.version > configuration.getEffectiveVersion();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }
    }

    /**
     * Updates the stored configuration when needed, then downloads and unpacks the tile archive,
     * reporting progress as it goes.
     */
    private final static class MapDownloadTask extends AsyncTask<Object, Integer, Boolean> {

        Context context;
        ProgressListener listener;
        MapConfiguration configuration;

        public MapDownloadTask(Context context, ProgressListener listener, MapConfiguration mapConfig) {
            this.context = context;
            this.listener = listener;
            this.configuration = mapConfig;
        }

        @Override
        protected Boolean doInBackground(Object[] params) {
            return updateMap();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null) {
                listener.onComplete(result);
            }
        }

        /**
         * Returns true only when the configuration step and the download both finish without an
         * exception. Any exception is logged and gives false.
         */
        private Boolean updateMap() {
            MapUpdateInfo updateInfo = fetchMapUpdateInfo(configuration);
            if (updateInfo == null) {
                return false;
            }

            try {
                boolean didUpdate = updateInfo.version > configuration.getEffectiveVersion();
                boolean isAutoUpdateSetOn = AppSettings.getInstance().isAutoUpdateEnabled();

                // The entry is saved when the remote version is newer, or when auto-update is off
                // even if the versions are equal. With auto-update on and no newer version, the
                // saved fields stay unchanged.
                if (didUpdate || !isAutoUpdateSetOn) {

                    updateMapConfigurationEntry(updateInfo.neLat,
                            updateInfo.neLon,
                            updateInfo.swLat,
                            updateInfo.swLon,
                            updateInfo.initialZoom,
                            updateInfo.version);
                }

                // The archive downloads whatever the version comparison gave. It runs after the
                // configuration is saved, so a failed download still leaves the new update fields
                // saved.
                downloadMapZip(context, updateInfo.assetUrl);

            } catch (Exception e) {
                Log.e(TAG, "Error running update:", e);
                return false;
            }

            return true;
        }

        private String downloadMapZip(Context context, String assetUrl) throws Exception {
            // The archive goes into the base path named after the tiles folder, so a tilesFolder
            // of "tiles" gives "tiles.zip" there.
            String tilesFilePath = configuration.getBasePath(context) + configuration.tilesFolder + ".zip";

            if (listener != null) {
                listener.onProgress(0);
            }

            // A null or malformed asset URL throws MalformedURLException. updateMap catches it as
            // an Exception and reports false.
            URL updateUrl = new URL(assetUrl);
            Log.d(TAG, "URL(" + assetUrl+ "): " + updateUrl.toString());

            InputStream in = null;

            // A missing archive is logged; it and other I/O errors from opening the stream reach
            // updateMap, which then reports false.
            try {
                in = updateUrl.openStream();
            } catch(FileNotFoundException fnfe) {
                Log.e(TAG, "File not on server!...", fnfe);
                throw fnfe;
            }

            // extractMapFiles closes the stream and reports progress before each nested archive is
            // unpacked.
            extractMapFiles(context, in, configuration, listener, tilesFilePath);
            return tilesFilePath;

        }


        /**
         * Stores the updated bounds, zoom, base path and version on the
         * configuration and saves them.
         */
        private void updateMapConfigurationEntry(double neLat, double neLon,
                                                 double swLat, double swLon, long zoom, int versionNumber) {

            // The values are saved as update fields, apart from the configuration's own fields,
            // and are written together by saveUpdateFields.
            configuration.updateNeLat = neLat;
            configuration.updateNeLon = neLon;
            configuration.updateSwLat = swLat;
            configuration.updateSwLon = swLon;
            configuration.updateZoom = zoom;
            configuration.updatePath = configuration.getBasePath(context);
            configuration.updateVersionNumber = versionNumber;
            configuration.saveUpdateFields();

        }
    }

    /**
     * Downloads and decodes the remote map image, saves it as a JPEG and records the remote
     * version.
     */
    private final static class MapThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {

        Context context;
        BitmapListener listener;
        MapConfiguration configuration;
        int width;
        int height;

        private MapThumbnailTask(Context context, Display display, BitmapListener listener, MapConfiguration configuration) {
            this.listener = listener;
            this.context = context;
            this.height = display.getHeight();
            this.width = display.getWidth();
            this.configuration = configuration;
        }

        @Override
        protected Bitmap doInBackground(Object[] params) {
            return renderThumbnail();

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            listener.onBitmapReady(result);
        }

        /**
         * Returns null unless the remote version is higher and both the decode and the write
         * succeed.
         */
        private Bitmap renderThumbnail() {
            MapUpdateInfo updateInfo = fetchMapUpdateInfo(configuration);

            if (updateInfo == null) {
                return null;
            }

            try {
                int remoteVersion = updateInfo.version;
                long localVersion = configuration.getEffectiveVersion();

                if (remoteVersion > localVersion) {
                    String url = updateInfo.assetUrl;
                    File file = new File(configuration.getBasePath(context)+ File.separator + configuration.tilesFolder);

                    // Wrapped so that skip() keeps going until the requested byte count is reached
                    InputStream in = new SkippingInputStream(AppUtils.downloadStream(url));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each side, so a 2000x1000 image decodes to
                    // 1000x500.
                    options.inSampleSize = 2;
                    Bitmap bmap = BitmapFactory.decodeStream(in, null, options);
                    file.getParentFile().mkdirs();
                    // The output file is created or truncated before the decode result is checked.
                    // A null bitmap therefore leaves an empty file behind.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                    if (bmap != null) {
                        bmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();

                        // Only the version number is recorded, not the bounds or the zoom.
                        configuration.updateVersionNumber = remoteVersion;
                        configuration.saveUpdateFields();
                        return bmap;
                    }

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * FilterInputStream.skip makes a single call to the wrapped stream, which may skip fewer
         * bytes than asked for. This version loops until the full count is skipped or the stream
         * ends.
         */
        final class SkippingInputStream extends FilterInputStream {
            SkippingInputStream(InputStream in) { super(in); }

            @Override
            public long skip(long n) throws IOException {
                long m = 0L;
                while (m < n) {
                    // For example, asked to skip 100 bytes, if the stream skips 60 and then 0, one
                    // byte is read (m = 61) and the loop goes on.
                    long _m = in.skip(n-m);
                    if (_m == 0L) {
                        // Nothing skipped: read one byte instead, stop at end of stream
                        if (read() < 0) {
                            break;
                        }
                        // A byte read in place of a skip counts as one byte skipped.
                        _m = 1L;
                    }
                    m += _m;
                }
                // The result is less than n only when the end of the stream is reached first.
                return m;
            }
        }

    }
}
