/*
 * Downloads images, scales them to a requested size and keeps the results as PNG files in the app
 * cache directory, tracking known cache paths in an in-memory set. The constructor seeds that set
 * from files already present. isCached and downloadScaledImage read the set under its own lock,
 * and downloadScaledImage adds to it after writing a new file. openStream does the raw HTTP fetch
 * that downloadScaledImage consumes.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageDownloader {
    private static final String TAG = ImageDownloader.class.getSimpleName();

    private final WeakReference<Object> memoryRef;
    private final WeakReference<Object> otherRef;
    private final Set<String> pendingUrls = new HashSet<String>();
    /**
     * Absolute paths of cache files known to exist; after construction it is accessed only under
     * its own monitor.
     */
    private final Set<String> cachedFiles = new HashSet<String>();
    private final Handler handler;
    private final String contextName;

    private final File cacheDir;
    private ExecutorService executor;

    public ImageDownloader(Context context) {
        this.contextName = context.getClass().getSimpleName();
        // Worker threads are named after the creating context's class with a counter suffix, e.g.
        // MainActivity-1.
        executor = Executors.newFixedThreadPool(10, new NamedThreadFactory(contextName));
        memoryRef = new WeakReference<Object>(null);
        otherRef = new WeakReference<Object>(null);
        handler = null;
        this.cacheDir = context.getCacheDir();
        // Files already in the cache directory count as cached, so results from earlier runs are
        // reused without downloading.
        for (File possibleCache : cacheDir.listFiles()) {
            cachedFiles.add(possibleCache.getAbsolutePath());
        }
    }

    /**
     * Downloads the URL contents at {@code url}
     *
     * @param url The string URL to download
     * @return An InputStream of the resulting content
     */
    public static InputStream openStream(String url) {
        // Only a 200 status returns a stream; on any other status or an exception the result is
        // null, so callers must check for null.
        InputStream content = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A timeout of 0 means none: connecting and reading block until the server responds or
            // the connection fails.
            connection.setConnectTimeout(0);
            connection.setReadTimeout(0);

            content = connection.getInputStream();
            if (connection.getResponseCode() != 200) {
                content.close();
                connection.disconnect();
                content = null;
                new StringBuilder("Download did not yield status 200. Status: ").append(connection.getResponseMessage());
            }
        } catch (Exception e) {
            content = null;
        }

        return content;
    }

    public final boolean isCached(String url) {
        final File cacheFile = cacheFileFor(url);
        synchronized (cachedFiles) {
            return cachedFiles.contains(cacheFile.getAbsolutePath());
        }
    }

    /**
     * Returns the cached file at once when the URL was already processed. Otherwise it downloads,
     * decodes downsampled, scales and writes a PNG, or returns null when the download or decode
     * fails or an IOException occurs. Both dimensions must be non-zero because they divide the
     * decoded size and only IOException is caught.
     */
    public final File downloadScaledImage(String address, int desiredWidth, int desiredHeight) {
        final File cacheFile = cacheFileFor(address);
        File result = null;
        synchronized (cachedFiles) {
            if (cachedFiles.contains(cacheFile.getAbsolutePath())) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileFor(address).getAbsolutePath(),options);
                return cacheFileFor(address);
            }
        }

        InputStream is = openStream(address);
        if (is != null) {
            // The raw download goes to a per-thread temp name in the cache directory and is deleted
            // in finally.
            File originalImageFileFromWeb = new File(cacheDir, "_temp_file__" + Thread.currentThread().getId());
            try {
                System.gc();
                FileOutputStream os = new FileOutputStream(originalImageFileFromWeb);
                try {
                    byte data[] = new byte[1024];
                    int count;

                    // The whole response is copied to disk first so that both the bounds pass and
                    // the decode pass can read it.
                    while ((count = is.read(data)) != -1) {
                        os.write(data, 0, count);
                    }
                } finally {
                    AppUtils.closeQuietly(os);
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(originalImageFileFromWeb.getAbsolutePath(),options);

                // Integer division: a 1600x1200 image for 200x200 gives scales 8 and 6, and 6 is
                // taken; a 150-pixel-wide image gives 0, which is why it is raised to 1.
                int widthScale = options.outWidth / desiredWidth;
                int heightScale = options.outHeight / desiredHeight;
                int safeScale = Math.min(widthScale,heightScale);
                // power-of-two sampling factor of at least 1
                safeScale = AppUtils.nextPowerOfTwo(Math.max(1,safeScale));

                options.inJustDecodeBounds = false;
                options.inSampleSize = safeScale;
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap bm = BitmapFactory.decodeFile(originalImageFileFromWeb.getAbsolutePath(),options);
                // A null decode returns early, and finally still closes the stream and deletes the
                // temp file.
                if (bm == null) {
                    return null;
                }
                // Scales to the exact requested size, so the aspect ratio is not preserved.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, desiredWidth, desiredHeight, true);
                File imageFileToUse = cacheFileFor(address);
                FileOutputStream fo = new FileOutputStream(imageFileToUse);
                resizedBitmap.compress(Bitmap.CompressFormat.PNG,100,fo);
                AppUtils.closeQuietly(fo);
                bm.recycle();
                resizedBitmap.recycle();
                System.gc();

                // The path is recorded only after the PNG has been written, so isCached does not
                // report a file that is still being produced.
                synchronized (cachedFiles) {
                    cachedFiles.add(cacheFile.getAbsolutePath());
                }
                result = imageFileToUse;
            } catch (IOException exc) {
                Log.e(TAG,"downloadBlockScaleImage() IOException", exc);
            } finally {
                AppUtils.closeQuietly((Closeable) is);
                originalImageFileFromWeb.delete();
            }
        }
        return result;
    }

    private File cacheFileFor(String url) {
        return new File(cacheDir, url.replace('/', '_'));
    }

    private static final class NamedThreadFactory implements ThreadFactory {

        private final String prefix;
        private final AtomicInteger threadCounter = new AtomicInteger(0);

        public NamedThreadFactory(String name) {
            this.prefix = name;
        }

        @Override
        public final Thread newThread(Runnable r) {
            // The counter starts at 0 and is incremented before use, so names begin at -1.
            final int n = threadCounter.incrementAndGet();
            return new Thread(r, prefix + "-" + n);
        }
    }

}
