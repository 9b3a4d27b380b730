/*
 * Serves content for heard ID tones. On "ACTION_ID_TONE_DID_APPEAR" it looks the tone up in the
 * preload cache (when preloading is on) or else through ApiClient, then rebroadcasts any content
 * found. setEnabled switches preloading along with the feature: turning it on fetches app
 * settings, refreshes preloads, schedules a repeating alarm and registers the refresh receiver,
 * while turning it off wipes stored entries, files, alarm and receiver. cacheContent runs on an
 * AsyncTask, downloads image and video media when network rules allow, points the content at the
 * local file, and stores the set as type-tagged JSON. setEnabled, refreshPreloads and
 * fetchContentForTone throw InvalidConfigurationException while the session is unconfigured.
 */
package com.garmevel.sdk.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.garmevel.sdk.GarmevelContent;
import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelImageContent;
import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.GarmevelNotificationContent;
import com.garmevel.sdk.GarmevelVideoContent;
import com.garmevel.sdk.GarmevelWebContent;
import com.garmevel.sdk.PreloadedContent;
import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.internal.models.ApplicationResponse;
import com.garmevel.sdk.internal.models.ContentResponse;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

import retrofit2.Response;

/**
 * Serves content for heard ID tones, optionally from a preload cache. Files live in "garmevel-cache"
 * under the files dir, entries in the "contentcache" preferences, and a repeating alarm refreshes
 * them.
 */
public class PreloadManager {
    /**
     * Created by the first getInstance call with the Context passed then; later calls ignore their
     * argument.
     */
    protected static PreloadManager instance;

    private final String preloadAction = "ACTION_PRELOAD_CACHE_UPDATE";
    /**
     * Set only after fetchApplication succeeds, and null again once preloading is turned off.
     */
    private PendingIntent alarmIntent;
    private Context context;
    private File cacheDir;
    /**
     * Guards the unregister step, so that turning preloading off without having turned it on does
     * not unregister a receiver that was never registered.
     */
    private boolean receiverRegistered = false;
    /**
     * enabled gates handling of heard tones; preloadEnabled gates cache reads, refreshes and the
     * alarm. setEnabled keeps the two equal.
     */
    private boolean enabled;
    private boolean preloadEnabled;

    /**
     * Ignores tones while disabled, and sends nothing when no content is found, so a missed lookup
     * is silent here.
     */
    private BroadcastReceiver toneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (isEnabled()) {
                final GarmevelIDTone tone = intent.getParcelableExtra("EXTRA_ID_TONE_HEARD");

                if (tone != null) {
                    PreloadManager.this.fetchContent(tone.getToneId(), new ContentResult(){
                        @Override
                        public void onContent(GarmevelContent content) {
                            if (content != null) {
                                Intent intent = new Intent("ACTION_PORTAL_CONTENT_ACTIVATED");
                                intent.putExtra("EXTRA_PORTAL_CONTENT_OBJECT", content);
                                intent.putExtra("EXTRA_PORTAL_CONTENT_TONE_ID", tone.getToneId());

                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    });
                }
            }

        }
    };

    /**
     * Triggered by the alarm broadcast; the refresh is skipped once preloading has been turned
     * off.
     */
    private BroadcastReceiver preloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (PreloadManager.this.preloadEnabled) {
                try {
                    PreloadManager.this.refreshPreloads();
                } catch (InvalidConfigurationException e) {
                    // just swallow the error. not much we can do here...
                    e.printStackTrace();
                }
            }
        }
    };

    public static PreloadManager getInstance(Context context) {
        if (PreloadManager.instance == null) {
            PreloadManager.instance = new PreloadManager(context);
        }

        return PreloadManager.instance;
    }

    /**
     * The tone receiver is registered here and stays registered for the object's lifetime;
     * isEnabled decides whether it acts.
     */
    public PreloadManager(Context context) {
        this.context = context;
        this.cacheDir = new File(this.context.getFilesDir(), "garmevel-cache");

        // if the cache directory doesn't exist, create it
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdir();
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(this.toneReceiver, new IntentFilter("ACTION_ID_TONE_DID_APPEAR"));
    }

    /**
     * The runtime type adapter stores a type label with each content object, so deserialize can
     * rebuild the concrete subclass. Both methods must register the same subtypes, or stored
     * entries cannot be read back.
     */
    private Set<String> serialize(Set<PreloadedContent> contents) {
        Set<String> result = new HashSet<>();

        RuntimeTypeAdapterFactory<GarmevelContent> typeAdapterFactory = RuntimeTypeAdapterFactory.of(GarmevelContent.class)
                .registerSubtype(GarmevelImageContent.class)
                .registerSubtype(GarmevelVideoContent.class)
                .registerSubtype(GarmevelWebContent.class)
                .registerSubtype(GarmevelNotificationContent.class);

        Gson gson = new GsonBuilder().registerTypeAdapterFactory(typeAdapterFactory).create();

        for (PreloadedContent preloadedContent : contents) {
            result.add(gson.toJson(preloadedContent, PreloadedContent.class));
        }

        return result;
    }

    /**
     * A cache hit calls result synchronously and skips the network. The scan returns the first
     * entry whose tone id matches. Otherwise result is called later with the first fetched
     * content, or with null when the request fails, the response is null or it holds no content.
     */
    private void fetchContent(final long toneId, final ContentResult result) {
        // check cache if preloading is enabled
        if (this.preloadEnabled) {
            for (PreloadedContent content : this.getPreloadedContent()) {
                if (content.activatingTone.getToneId() == toneId) {
                    result.onContent(content.contentToActivate);
                    return;
                }
            }
        }

        ApiClient.getInstance().fetchContent(toneId, new Callback<ContentResponse>() {
            @Override
            public void onResponse(boolean isSuccess, Throwable t, Response<ContentResponse> response) {
                if (isSuccess && response != null) {
                    // On success the body is assumed to be present.
                    ArrayList<GarmevelContent> contents = response.body().getContent();

                    if (contents.size() > 0) {
                        // The preload flag of the first raw entry decides whether the response is
                        // merged into the cache (clear is false, so existing entries are kept and
                        // no files are deleted).
                        if (response.body().data.contents[0].preload) {
                            PreloadManager.this.cacheContent(response.body(), false);
                        }

                        result.onContent(contents.get(0));
                    } else {
                        result.onContent(null);
                    }
                } else {
                    result.onContent(null);
                }
            }
        });
    }

    /**
     * With clear true (a full refresh), the stored set is rebuilt from scratch and cached files
     * that no kept entry uses are deleted. With clear false, the new entries are merged into the
     * stored set and no file is deleted.
     */
    private void cacheContent(final ContentResponse contentResponse, final Boolean clear) {
        // run on a background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Set<PreloadedContent> contentToStore = contentResponse.getContentAndToneAsPreloadedContent();
                List<File> unusedImages = new ArrayList<>();
                // Starts with every file in the cache directory. Each file still used by a kept
                // entry is removed from this list, so what remains can be deleted. Files
                // downloaded below are not in the list and are never deleted in this pass.
                unusedImages.addAll(Arrays.asList(cacheDir.listFiles()));

                Set<PreloadedContent> cachedContent = new HashSet<>();

                if (!clear) {
                    cachedContent = getPreloadedContent();
                }

                for (PreloadedContent content : contentToStore) {
                    // don't cache web or notification content
                    if (GarmevelNotificationContent.class.isInstance(content.contentToActivate) || GarmevelWebContent.class.isInstance(content.contentToActivate)) {
                        cachedContent.add(content);
                        continue;
                    }

                    // skip preloaded content that has expired
                    if (content.contentToActivate.isPreloaded() && content.contentToActivate.getPreloadExpiration().before(new Date())) {
                        continue;
                    }

                    // downloading not allowed now: only reuse files already cached
                    if (!NetworkUtils.isConnected(context) || (isWifiOnly() && !NetworkUtils.isWifi(context))) {
                        // if it's an image and the file exists, reset the image url
                        if (GarmevelImageContent.class.isInstance(content.contentToActivate)
                                && new File(localPath(((GarmevelImageContent)content.contentToActivate).getImageUrl())).exists()) {
                            unusedImages.remove(new File(localPath(((GarmevelImageContent)content.contentToActivate).getImageUrl())));

                            // The rebuilt object carries the local file path in place of the
                            // remote URL, so a later activation reads the file.
                            content.contentToActivate = new GarmevelImageContent(
                                    content.contentToActivate.getId(), content.contentToActivate.getNotificationText(),
                                    content.contentToActivate.getTitle(), localPath(((GarmevelImageContent) content.contentToActivate).getImageUrl()),
                                    ((GarmevelImageContent) content.contentToActivate).getThumbnailUrl(),
                                    content.contentToActivate.getPreloadExpiration());
                            cachedContent.add(content);
                        } else if (GarmevelVideoContent.class.isInstance(content.contentToActivate)
                                && new File(localPath(((GarmevelVideoContent)content.contentToActivate).getVideoUrl())).exists()){
                            unusedImages.remove(new File(localPath(((GarmevelVideoContent)content.contentToActivate).getVideoUrl())));

                            content.contentToActivate = new GarmevelVideoContent(
                                    content.contentToActivate.getId(), content.contentToActivate.getNotificationText(),
                                    content.contentToActivate.getTitle(), localPath(((GarmevelVideoContent) content.contentToActivate).getVideoUrl()),
                                    content.contentToActivate.getPreloadExpiration());
                            cachedContent.add(content);
                        }

                        continue;
                    }

                    // Online path: files already present are reused, and missing files are
                    // downloaded only if shouldDownload allows it.
                    if (GarmevelImageContent.class.isInstance(content.contentToActivate)) {
                        GarmevelImageContent imageContent = (GarmevelImageContent)content.contentToActivate;
                        File localFile = new File(localPath(imageContent.getImageUrl()));

                        if (!localFile.exists()) {
                            if(shouldDownload(imageContent.getImageUrl())) {
                                downloadFile(imageContent.getImageUrl(), localPath(imageContent.getImageUrl()));
                                content.contentToActivate = new GarmevelImageContent(
                                        content.contentToActivate.getId(), content.contentToActivate.getNotificationText(),
                                        content.contentToActivate.getTitle(), localPath(imageContent.getImageUrl()),
                                        imageContent.getThumbnailUrl(), content.contentToActivate.getPreloadExpiration());

                                // downloadFile deletes the destination on any error, so this
                                // existence check is how a failed download is detected; such
                                // entries are not stored.
                                if(new File(localPath(((GarmevelImageContent) content.contentToActivate).getImageUrl())).exists()) {
                                    cachedContent.add(content);
                                }
                            }
                        } else {
                            unusedImages.remove(new File(localPath(imageContent.getImageUrl())));

                            content.contentToActivate = new GarmevelImageContent(
                                    content.contentToActivate.getId(), content.contentToActivate.getNotificationText(),
                                    content.contentToActivate.getTitle(), localPath(imageContent.getImageUrl()),
                                    imageContent.getThumbnailUrl(), content.contentToActivate.getPreloadExpiration());
                            cachedContent.add(content);
                        }
                    } else if (GarmevelVideoContent.class.isInstance(content.contentToActivate)) {
                        GarmevelVideoContent videoContent = (GarmevelVideoContent)content.contentToActivate;
                        File localFile = new File(localPath(videoContent.getVideoUrl()));

                        if (!localFile.exists()) {
                            if(shouldDownload(videoContent.getVideoUrl())) {
                                downloadFile(videoContent.getVideoUrl(), localPath(videoContent.getVideoUrl()));
                                content.contentToActivate = new GarmevelVideoContent(
                                        content.contentToActivate.getId(), content.contentToActivate.getNotificationText(),
                                        content.contentToActivate.getTitle(), localPath(videoContent.getVideoUrl()),
                                        content.contentToActivate.getPreloadExpiration());

                                if(new File(localPath(((GarmevelVideoContent) content.contentToActivate).getVideoUrl())).exists()) {
                                    cachedContent.add(content);
                                }
                            }
                        } else {
                            unusedImages.remove(new File(localPath(videoContent.getVideoUrl())));

                            content.contentToActivate = new GarmevelVideoContent(
                                    content.contentToActivate.getId(), content.contentToActivate.getNotificationText(),
                                    content.contentToActivate.getTitle(), localPath(videoContent.getVideoUrl()),
                                    content.contentToActivate.getPreloadExpiration());
                            cachedContent.add(content);
                        }
                    }
                }

                // Deletion happens only on a full refresh, after every entry has claimed its file.
                if (clear) {
                    for (File unusedFile : unusedImages) {
                        unusedFile.delete();
                    }
                }

                SharedPreferences preferences = context.getSharedPreferences("contentcache", Context.MODE_PRIVATE);

                // The serialized set replaces the whole previously stored set.
                preferences.edit().putStringSet("preloadedContents", serialize(cachedContent)).apply();

                return null;
            }
        }.execute();
    }

    /**
     * Throws before any state changes, so a rejected call leaves both flags as they were.
     */
    public void setEnabled(boolean enabled) throws InvalidConfigurationException {
        if (GarmevelSession.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
            throw new InvalidConfigurationException();
        }

        this.enabled = enabled;

        this.setPreloadEnabled(this.enabled);
    }

    private void setPreloadEnabled(boolean preloadEnabled) throws InvalidConfigurationException {
        if (GarmevelSession.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
            throw new InvalidConfigurationException();
        }

        this.preloadEnabled = preloadEnabled;

        // The receiver is registered at once, but the settings, the first refresh and the alarm
        // wait for the asynchronous application response.
        if (this.preloadEnabled) {
            // fetch the settings and register the refresh receiver
            ApiClient.getInstance().fetchApplication(new Callback<ApplicationResponse>() {
                @Override
                public void onResponse(boolean isSuccess, Throwable t, Response<ApplicationResponse> response) {
                    if (isSuccess) {
                        // Only the first app's settings are used. With none, earlier stored values
                        // or the defaults in getRefreshRate and isWifiOnly apply.
                        if (response.body().data.apps.length > 0) {
                            ApplicationResponse.Data.Apps application = response.body().data.apps[0];

                            PreloadManager.this.setWifiOnly(application.cacheOnWifiOnly);
                            // Converts hours to milliseconds: 12 hours gives 12 * 60 * 60 * 1000 =
                            // 43,200,000, the same as the default in getRefreshRate.
                            PreloadManager.this.setRefreshRate(application.cacheRefreshRate * 60 * 60 * 1000);
                        }

                        try {
                            PreloadManager.this.refreshPreloads();
                        } catch (InvalidConfigurationException e) {
                            // just swallow the error. not much we can do here...
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(preloadAction);

                        // The request code is the app uid. FLAG_UPDATE_CURRENT returns the
                        // matching existing PendingIntent, so enabling again replaces the earlier
                        // alarm instead of adding a second one.
                        PreloadManager.this.alarmIntent = PendingIntent.getBroadcast(PreloadManager.this.context,
                                GarmevelSession.getInstance().getContext().getApplicationInfo().uid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager alarms = (AlarmManager)PreloadManager.this.context.getSystemService(Context.ALARM_SERVICE);

                        // The first alarm fires one interval from now and then repeats every
                        // interval. RTC_WAKEUP lets it wake the device.
                        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, new DateTime().plus(PreloadManager.this.getRefreshRate()).getMillis(), PreloadManager.this.getRefreshRate(), PreloadManager.this.alarmIntent);
                    }
                }
            });

            // Registered with the Context itself rather than LocalBroadcastManager, because the
            // alarm's PendingIntent sends an ordinary broadcast, which a local receiver would not
            // get.
            this.context.registerReceiver(this.preloadReceiver, new IntentFilter(this.preloadAction));

            this.receiverRegistered = true;
        } else {
            // Turning preloading off removes stored entries and cached files, stops the alarm and
            // unregisters the refresh receiver.
            SharedPreferences preferences = this.context.getSharedPreferences("contentcache", Context.MODE_PRIVATE);
            preferences.edit().remove("preloadedContents").apply();

            this.clearCache();

            if (this.alarmIntent != null) {
                // Cancelling the PendingIntent stops the alarm from delivering any further
                // broadcasts.
                this.alarmIntent.cancel();
            }

            this.alarmIntent = null;

            if (this.receiverRegistered) {
                GarmevelSession.getInstance().getContext().unregisterReceiver(this.preloadReceiver);
                this.receiverRegistered = false;
            }
        }
    }

    /**
     * Copies the response in 1 KB chunks. On any exception both streams are closed and the
     * destination file is deleted, so no partial file remains. Callers find out whether it worked
     * only by checking that the file exists.
     */
    private void downloadFile(String sourcePath, String destinationPath) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(sourcePath);
            URLConnection connection = url.openConnection();
            connection.connect();

            // download the file
            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(destinationPath);

            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            Log.e("Garmevel SDK", "Error caching file: " + e.getMessage());
            closeQuietly(output);
            closeQuietly(input);
            new File(destinationPath).delete();
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Opens a connection only to read the content length. An unknown length is -1, which passes
     * whenever free space could be read. When availableSpace also fails and returns -1, then -1 <
     * -1 is false and the download is refused. Any exception also refuses it.
     */
    private boolean shouldDownload(String sourcePath) {
        boolean isShouldDownload = false;
        URLConnection connection = null;

        try {
            URL url = new URL(sourcePath);
            connection = url.openConnection();
            connection.connect();

            if (connection.getContentLength() < this.availableSpace()) {
                isShouldDownload = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }

        return isShouldDownload;
    }

    /**
     * The file name is guessed from the URL alone, so two URLs that yield the same name share one
     * local file.
     */
    private String localPath(String remotePath) {
        String filename = URLUtil.guessFileName(remotePath, null, null);

        File imageFile = new File(this.cacheDir, filename);

        return imageFile.getAbsolutePath();
    }

    /**
     * Mirrors serialize, using the same subtype registrations to restore each concrete content
     * class.
     */
    private Set<PreloadedContent> deserialize(Set<String> set) {
        Set<PreloadedContent> result = new HashSet<>();

        RuntimeTypeAdapterFactory<GarmevelContent> typeAdapterFactory = RuntimeTypeAdapterFactory.of(GarmevelContent.class)
                .registerSubtype(GarmevelImageContent.class)
                .registerSubtype(GarmevelVideoContent.class)
                .registerSubtype(GarmevelWebContent.class)
                .registerSubtype(GarmevelNotificationContent.class);

        Gson gson = new GsonBuilder().registerTypeAdapterFactory(typeAdapterFactory).create();

        for (String string : set) {
            result.add(gson.fromJson(string, PreloadedContent.class));
        }

        return result;
    }

    /**
     * Stored in milliseconds, as read back by getRefreshRate and used for the alarm interval.
     */
    private void setRefreshRate(long refreshRate) {
        SharedPreferences preferences = this.context.getSharedPreferences("contentcache", Context.MODE_PRIVATE);
        preferences.edit().putLong("preloadrefreshrate", refreshRate).apply();
    }

    private void setWifiOnly(boolean wifiOnly) {
        SharedPreferences preferences = this.context.getSharedPreferences("contentcache", Context.MODE_PRIVATE);

        // Clearing the flag removes the key, so isWifiOnly falls back to its default of false.
        if (wifiOnly) {
            preferences.edit().putBoolean("wifipreloadonly", wifiOnly).apply();
        } else {
            preferences.edit().remove("wifipreloadonly").apply();
        }
    }

    private boolean isWifiOnly() {
        SharedPreferences preferences = this.context.getSharedPreferences("contentcache", Context.MODE_PRIVATE);
        return preferences.getBoolean("wifipreloadonly", false);
    }

    private long getRefreshRate() {
        SharedPreferences preferences = this.context.getSharedPreferences("contentcache", Context.MODE_PRIVATE);
        // The default is 12 hours in milliseconds, used when no application settings have been
        // stored.
        return preferences.getLong("preloadrefreshrate", 43200000);
    }

    /**
     * Deletes every entry in the cache directory on a background thread, so it may finish after
     * setPreloadEnabled returns.
     */
    private void clearCache() {
        AsyncTask<Void, Void, Void> clearCache = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                File[] files = PreloadManager.this.cacheDir.listFiles();
                for (File file : files) {
                    file.delete();
                }

                return null;
            }
        };

        clearCache.execute();
    }

    /**
     * Returns the free bytes on the data partition, or -1 if reading it fails. On older APIs the
     * int values are cast to long before multiplying, to avoid overflow.
     */
    private long availableSpace() {
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            stat.restat(Environment.getDataDirectory().getPath());

            if (Build.VERSION.SDK_INT >= 18) {
                availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            }
        } catch (Exception e) {
            // swallow
            e.printStackTrace();
        }
        return availableSpace;
    }

    /**
     * Unlike the tone receiver, this ignores isEnabled and also broadcasts a failure action when
     * no content is found.
     */
    public void fetchContentForTone(final long toneId) throws InvalidConfigurationException {
        if (GarmevelSession.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
            throw new InvalidConfigurationException();
        }

        this.fetchContent(toneId, new ContentResult(){
            @Override
            public void onContent(GarmevelContent content) {
                if (content != null) {
                    Intent intent = new Intent("ACTION_PORTAL_CONTENT_FETCHED");
                    intent.putExtra("EXTRA_PORTAL_CONTENT_OBJECT", content);
                    intent.putExtra("EXTRA_PORTAL_CONTENT_TONE_ID", toneId);

                    LocalBroadcastManager.getInstance(PreloadManager.this.context).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("ACTION_PORTAL_CONTENT_FETCH_FAILURE");
                    intent.putExtra("EXTRA_PORTAL_CONTENT_TONE_ID", toneId);

                    LocalBroadcastManager.getInstance(PreloadManager.this.context).sendBroadcast(intent);
                }
            }
        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Does a full refresh (clear is true), so files for content no longer preloaded are deleted.
     * It does nothing while preloading is off.
     */
    public void refreshPreloads() throws InvalidConfigurationException {
        if (GarmevelSession.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
            throw new InvalidConfigurationException();
        }

        if (this.preloadEnabled) {
            ApiClient.getInstance().fetchPreloads(new Callback<ContentResponse>() {
                @Override
                public void onResponse(boolean isSuccess, Throwable t, Response<ContentResponse> response) {
                    if (isSuccess && response != null) {
                        PreloadManager.this.cacheContent(response.body(), true);
                    }
                }
            });
        }
    }

    /**
     * Reads and parses the stored set on every call; with nothing stored it returns an empty set.
     */
    public Set<PreloadedContent> getPreloadedContent() {
        SharedPreferences preferences = this.context.getSharedPreferences("contentcache", Context.MODE_PRIVATE);
        Set<String> set = preferences.getStringSet("preloadedContents", new HashSet<String>());

        return this.deserialize(set);
    }

    /**
     * Called either synchronously on a cache hit or later from the network callback, with null
     * meaning no content was found.
     */
    private interface ContentResult {
        void onContent(GarmevelContent content);
    }
}
