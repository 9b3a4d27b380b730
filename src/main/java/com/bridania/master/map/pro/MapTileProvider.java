/*
 * Google Maps asks getTile for each tile it draws, passing the tile's x, y and zoom. getTile
 * builds that tile's relative path, opens the unpacked file under the configuration's base path if
 * it exists, or else the copy under maps/<appId>/<updateKey>/<localKey>/ in the assets. It reads
 * the whole stream into memory and hands the PNG bytes to the map. Any IOException gives NO_TILE,
 * and the stream is closed in every case.
 */
package com.bridania.master.map.pro;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the map's own tiles, <zoom>/<x>/<y>.png under its tiles folder: the unpacked copy in the
 * cache first, else the one bundled in the assets. Places without a tile show the base map.
 */
public class MapTileProvider implements TileProvider {
    private static final String TAG = MapTileProvider.class.getSimpleName();
    private static final int TILE_SIZE = 256;

    private final Context context;
    private final AssetManager assetManager;
    private final MapConfiguration mapConfiguration;

    public MapTileProvider(Context context, AssetManager assetManager, MapConfiguration mapConfiguration) {
        this.context = context;
        this.assetManager = assetManager;
        this.mapConfiguration = mapConfiguration;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // For example, tilesFolder "tiles" with zoom 15, x 17000 and y 11000 gives
        // "tiles/15/17000/11000.png". The cache and the assets share this one relative path, so
        // both must keep the same layout.
        String tilePath = mapConfiguration.tilesFolder + File.separator + zoom + File.separator + x + File.separator + y + ".png";
        InputStream in = null;
        try {
            // No separator is added between the base path and tilePath, so one of the two must
            // supply it.
            File file = new File(mapConfiguration.getBasePath(context) + tilePath);
            if (file.exists()) {
                in = new FileInputStream(file);
            } else {
                in = assetManager.open("maps" + File.separator + mapConfiguration.appId + File.separator
                        + mapConfiguration.updateKey + File.separator + mapConfiguration.localKey + File.separator + tilePath);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are passed on without decoding; TILE_SIZE only states that the image is
            // 256 by 256.
            return new Tile(TILE_SIZE, TILE_SIZE, out.toByteArray());
        } catch (IOException e) {
            // A tile missing from the assets makes open throw, which lands here; NO_TILE tells the
            // map there is no tile at this place.
            return NO_TILE;
        } finally {
            // in is still null when neither source could be opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "Closing tile failed", e);
                }
            }
        }
    }
}
