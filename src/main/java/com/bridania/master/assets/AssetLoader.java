package com.bridania.master.assets;

import android.content.Context;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Purpose of this class is to provide an asset controller. Useful for retrieving assets for a given event, but can also be used for any common file across the APP.
 */
public final class AssetLoader {

    // Base URL from which assets are downloaded
    private static String getBaseUrl() {
        return AppSettings.getGlobalConfig().getAssetsUrl();
    }

    /**
     * Checks for a network connection. If one is available it loads the asset from the network and returns the asset.
     * If there is no network connection, then it checks for/returns the locally cached asset. If that file does not exist,
     * then it returns the local asset that was packaged with the APK. The string returned is NULL ONLY if the asset is
     * not available for download and not available inside the APK.
     */
    public static String fetchAsset(Context pContext, AssetInfo pInfo) {
        String json = null;

        // Cache key example: festivalId 12, category "lineup", fileName "bands.json" gives
        // "12_lineup_bands.json". The same key is built in three places and must stay identical,
        // or cached files will not be found.
        String cacheKey = pInfo.festivalId + "_" + pInfo.category + "_" + pInfo.fileName;

        // When online, the cache is never read. A failed download falls straight through to the
        // APK copy and skips any older cached file.
        if (AppUtils.isNetworkConnected(pContext)) {
            json = downloadAsset(pInfo);
            //write the newly loaded JSON to the cache.
            if (json != null) {
                AppUtils.writeCacheFile(pContext, cacheKey, json);
            }
        } else {
            json = readFromCache(pContext, pInfo);
        }

        //try to read from assets if no file cache available
        if (json == null || json.isEmpty()) {
            json = readFromAssets(pContext, pInfo);
        }

        return json;
    }

    /**
     * Downloads and caches a given asset. Will not overwrite the local asset(if one exists).
     */
    public static boolean cacheAsset(Context pContext, AssetInfo pInfo) {
        boolean success = false;

        // When offline, this returns false and the cache is not touched.
        if (AppUtils.isNetworkConnected(pContext)) {
            String json = downloadAsset(pInfo);
            // Null or empty downloads are not written, so an existing cache entry survives a blank
            // response.
            if (json != null && !json.isEmpty()) {
                String cacheKey = pInfo.festivalId + "_" + pInfo.category + "_" + pInfo.fileName;
                success = AppUtils.writeCacheFile(pContext, cacheKey, json);
            }
        }

        return success;
    }

    /**
     * Returns the locally cached asset if one exists.
     * Returns the asset that shipped with the APK if one is available.
     */
    public static String getCachedAsset(Context pContext, AssetInfo pInfo) {
        String json = readFromCache(pContext, pInfo);

        if (json == null || json.isEmpty()) {
            json = readFromAssets(pContext, pInfo);
        }

        return json;
    }

    private static String readFromCache(Context pContext, AssetInfo pInfo) {
        String cacheKey = pInfo.festivalId + "_" + pInfo.category + "_" + pInfo.fileName;

        return AppUtils.readCacheFile(pContext, cacheKey);
    }

    private static String downloadAsset(AssetInfo pInfo) {
        String json = null;

        InputStream inputStream;
        String endPoint;
        // URL example: with no subFolder, the URL is BASE_URL + "12/bands.json" and category is
        // left out. With subFolder "v2", it is BASE_URL + "12/v2/lineup/bands.json".
        if (pInfo.subFolder == null || pInfo.subFolder.isEmpty()) {
            endPoint = getBaseUrl() + pInfo.festivalId + "/" + pInfo.fileName;
            inputStream = AppUtils.downloadStream(endPoint);
        } else {
            endPoint = getBaseUrl() + pInfo.festivalId + "/" + pInfo.subFolder + "/" + pInfo.category + "/" + pInfo.fileName;
            inputStream = AppUtils.downloadStream(endPoint);
        }

        // A null stream (no download) leaves the result null.
        if (inputStream != null) {
            json = AppUtils.readStreamToString(inputStream);
        }

        return json;
    }

    public static String readFromAssets(Context pContext, AssetInfo pInfo) {
        String json = null;
        String filename;
        BufferedReader br;

        // Path example: assetRoot "data" gives "data/12/lineup/bands.json" inside the APK assets.
        filename = pInfo.assetRoot + File.separator + pInfo.festivalId + File.separator + pInfo.category + File.separator + pInfo.fileName;

        br = null;
        try {
            br = new BufferedReader(new InputStreamReader(pContext.getAssets().open(filename)));
            StringBuilder s = new StringBuilder();
            String line = null;
            // readLine strips line terminators, so the lines are joined with no separator between
            // them.
            while ((line = br.readLine()) != null) {
                s.append(line);
            }

            try {
                // json is only assigned after the whole file is read, so a read failure midway
                // returns null rather than a partial string.
                json = s.toString();
            } catch (Exception pE) {
                pE.printStackTrace();
            }
        } catch (IOException pE) {
            pE.printStackTrace();
        } finally {
            // br stays null when the asset could not be opened; a missing asset is logged and null
            // is returned.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException pE) {
                    pE.printStackTrace();
                }
            }
        }

        return json;
    }

}
