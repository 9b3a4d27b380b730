package com.bridania.master.assets;

/**
 * Holds info for a single asset.
 */
public final class AssetInfo {

    public int festivalId;
    /**
     * category is always part of the cache key and the APK path, but is part of the download URL
     * only when subFolder is set.
     */
    public String category, fileName,
               assetRoot, // The folder in the APK's assets from which to find this asset
               subFolder; // Optional folder between the festival id and the category in the download URL. Leave null for BASE_URL/festivalId/fileName
}
