/*
 * Turns a JSON app configuration string into a list of MapConfiguration objects, one per entry in
 * the maps array under the iOS object. Each entry's fields are read in turn. The map id comes from
 * the last dash-separated part of the identifier. A numeric type key is chosen from map_type or
 * from the presence of kml_url. Any exception, such as a missing required key or an identifier
 * whose last part is not a number, ends parsing and returns the maps built so far.
 */
package com.bridania.master.modelcore;

import com.bridania.master.map.MapConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapConfigParser {

    private static final String TAG = MapConfigParser.class.getSimpleName();

    /**
     * Never returns null; on bad input the list is empty or holds the entries parsed before the
     * failure.
     */
    public static List<MapConfiguration> parseMapConfigs(String configurationJSON) {
        List<MapConfiguration> toReturn = new ArrayList<MapConfiguration>();

        try {
            JSONObject appConfig = new JSONObject(configurationJSON);
            JSONObject configObj = appConfig.getJSONObject("iOS");

            JSONArray mapsJson = configObj.getJSONArray("maps");

            for (int i = 0; i < mapsJson.length(); i++) {
                com.bridania.master.map.MapConfiguration mapConfig = new com.bridania.master.map.MapConfiguration();

                JSONObject mapObj = mapsJson.getJSONObject(i);

                int appId = mapObj.getInt("app_id");
                String identifier = mapObj.getString("identifier");
                String displayName = mapObj.getString("display_name");
                String mapType = mapObj.getString("map_type");
                long initialZoom = mapObj.getLong("initial_zoom");
                long maxZoom = mapObj.getLong("max_zoom");
                long minZoom = mapObj.getLong("min_zoom");
                String updateKey = mapObj.getString("map_type");
                int version = mapObj.getInt("MapVersionNumber");

                // isNull is true both when the key is absent and when it holds JSON null, so
                // tilesFolder is set only for a real value.
                if (!mapObj.isNull("asset_url")) {
                    String assetUrl = mapObj.getString("asset_url");

                    String tilesFolder = extractAssetName(assetUrl);

                    mapConfig.tilesFolder = tilesFolder;
                }

                // For identifier park-map-7 the last part gives id 7, which also becomes
                // sortOrder, and localKey becomes park_map_7.
                String[] parts = identifier.split("-");
                int id = Integer.parseInt(parts[parts.length - 1]);
                double neLat = 0, neLon = 0, swLat = 0, swLon = 0;

                //Don't set these for basic maps; just let things default
                if (!mapType.equals("basic")) {
                    // A non-basic map must carry a coordinates object with all four corners, or
                    // getJSONObject or getDouble throws and parsing stops.
                    JSONObject coords = mapObj.getJSONObject("coordinates");

                    neLat = coords.getDouble("ne_lat");
                    neLon = coords.getDouble("ne_lon");
                    swLat = coords.getDouble("sw_lat");
                    swLon = coords.getDouble("sw_lon");

                    mapConfig.neLat = neLat;
                    mapConfig.neLon = neLon;
                    mapConfig.swLat = swLat;
                    mapConfig.swLon = swLon;
                }

                int typeKey = 0;

                // The checks run in this order, so a category map that also has a kml_url gets 6
                // rather than 1001. Any other type without kml_url keeps 0.
                if (mapType.equals("gps")) {
                    typeKey = 1;
                } else if (mapType.equals("parking")) {
                    typeKey = 2;
                } else if (mapType.equals("friend_finder")) {
                    typeKey = 3;
                } else if (mapType.equals("roadtrip")) {
                    typeKey = 4;
                } else if (mapType.equals("employee")) {
                    typeKey = 5;
                } else if (!mapObj.isNull("kml_url")) {
                    typeKey = 6;

                    String kmlUrls = mapObj.getString("kml_url");

                    mapConfig.kmlUrls = kmlUrls;
                } else if (mapType.equals("category")) {
                    typeKey = 1001;
                }

                // Overrides the MapConfiguration default only when the key holds a value.
                if(!mapObj.isNull("pinGroupingEnabled")) {
                    mapConfig.pinGroupingEnabled = mapObj.getBoolean("pinGroupingEnabled");
                }

                mapConfig.mapId = id;
                mapConfig.appId = appId;
                mapConfig.typeKey = typeKey;
                mapConfig.sortOrder = id;
                mapConfig.localKey = identifier.replace("-", "_");
                mapConfig.initialZoom = initialZoom;
                mapConfig.maxZoom = maxZoom;
                mapConfig.minZoom = minZoom;
                mapConfig.displayName = displayName;
                mapConfig.updateKey = updateKey;
                mapConfig.versionNumber = version;

                toReturn.add(mapConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Keeps the last slash-separated segment and strips .zip, so a URL ending in /tiles/park.zip
     * gives park. Every .zip occurrence is removed, not just a trailing one.
     */
    private static String extractAssetName(String url) {
        String[] urlParts = url.split("/");
        String assetName = urlParts[urlParts.length - 1];

        try {
            assetName = assetName.replace(".zip", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return assetName;
    }
}
