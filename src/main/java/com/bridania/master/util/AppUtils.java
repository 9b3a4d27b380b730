/*
 * Static helpers with no shared mutable state; the only shared values are the timeout and the
 * asset prefix. The HTTP helpers use the same 30-second limit whether the caller uses HttpClient
 * through createHttpParams or HttpURLConnection through openConnectionStream. downloadStream,
 * readCacheFile, readStreamToString and writeCacheFile report failure as null or false rather than
 * throwing, so callers must check results. Every date helper goes through the private format
 * overloads, which take epoch seconds and multiply by 1000. ImageLoadTask chains downloadStream, a
 * cache file and BitmapFactory with getBitmapOptions.
 */
package com.bridania.master.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.view.FestImageView;

import org.apache.http.HttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers the screens share: formatting of festival times (epoch seconds), streams and files,
 * network state, and the app's launch extras.
 */
public final class AppUtils {

    /**
     * Used for both the connect and read timeouts; getApiTimeout reports it in seconds, 30000 /
     * 1000 = 30.
     */
    private static final int TIMEOUT_MILLIS = 30000;
    private static final String ANDROID_ASSET_URL = "file:///android_asset/";

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel, whereas plain execute() runs them one
        // at a time on a serial executor, so tasks started here can overlap and must not depend on
        // each other's order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on devices without Bluetooth, which is reported as
        // disabled.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on if either the GPS or the network provider is enabled.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isPreHoneycomb() {
        return false;
    }

    /**
     * Whether the app's translations cover the device language; the others get English content.
     */
    public static boolean isLanguageSupported() {
        return AppSettings.getGlobalSettings().isLocalizationEnabled();
    }

    public static boolean isPromoterApp(Integer appId) {
        // True only in a promoter build and only when appId equals the first configured app id;
        // appId must not be null, since equals is called on it.
        return AppSettings.getGlobalConfig().isPromoterApp() && appId.equals(AppSettings.getGlobalSettings().getAppIds().get(0));
    }

    public static String getApiBaseUrl() {
        return AppSettings.getGlobalConfig().getApiBaseUrl();
    }

    public static long getApiTimeout() {
        return TIMEOUT_MILLIS / 1000;
    }

    public static String getAuthHeader() {
        return AppSettings.getAppPreferences().getAuthorizationHeader();
    }

    public static HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        // The connection timeout limits setting up the connection and the socket timeout limits
        // each wait for data, so a slow but steady response can take longer than 30 s in total.
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        return params;
    }

    public static InputStream openConnectionStream(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // getResponseCode sends the request; any code of 400 or more becomes an IOException, so an
        // error page is never returned as if it were the body.
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    /**
     * The body of the URL; null when it can't be downloaded. A file:///android_asset/ URL reads
     * the bundled asset.
     */
    public static InputStream downloadStream(String url) {
        try {
            if (url.startsWith(ANDROID_ASSET_URL)) {
                // Asset names are relative to the assets folder, hence the prefix is cut off
                // before open.
                return AppContext.context.getAssets().open(url.substring(ANDROID_ASSET_URL.length()));
            }
            return openConnectionStream(url);
        } catch (IOException e) {
            // A missing asset, a malformed URL (MalformedURLException is an IOException) and an
            // HTTP error all end here, so null does not say which one happened. A null url throws
            // instead.
            return null;
        }
    }

    /**
     * The stream's text as UTF-8; null when it can't be read.
     */
    public static String readStreamToString(InputStream stream) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int read;
        try {
            // Only the count returned by read is copied, because the last chunk usually fills just
            // part of the buffer. The stream is not closed here; the caller owns it.
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A failure midway drops any bytes already read rather than returning partial text.
            return null;
        }
        // Bytes are decoded only after all have been collected, so a multi-byte UTF-8 character
        // split across two 8192-byte chunks is still decoded correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String readResponseBody(HttpResponse response) throws IOException {
        // UTF-8 is only the fallback: a charset declared in the response's Content-Type takes
        // precedence.
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted so finally blocks can pass a stream that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }

    public static void closeStreamQuietly(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static boolean writeCacheFile(Context context, String name, String content) {
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the content replaces any earlier
            // cache entry.
            out = new FileOutputStream(new File(context.getCacheDir(), name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static String readCacheFile(Context context, String name) {
        final File file = new File(context.getCacheDir(), name);
        // A missing file and a read failure both give null.
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return readStreamToString(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    public static BitmapFactory.Options getBitmapOptions() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = getBitmapConfig();
        return options;
    }

    public static Bitmap decodeBitmapStream(InputStream stream) {
        return BitmapFactory.decodeStream(stream, null, getBitmapOptions());
    }

    /**
     * Saves the bitmap as a JPEG in the app's pictures folder and returns its file URI as text.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        final File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FestApp");
        // If the folder can't be created, the FileOutputStream below throws FileNotFoundException
        // to the caller.
        directory.mkdirs();
        // The current millisecond count in the name keeps successive saves from overwriting each
        // other.
        final File file = new File(directory, "photo_bingo_" + System.currentTimeMillis() + ".jpg");
        final FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            closeQuietly(out);
        }
        return Uri.fromFile(file).toString();
    }

    public static int nextPowerOfTwo(int value) {
        // Returns the smallest power of two that is at least value: 300 goes 1, 2, …, 256, 512 and
        // returns 512; 256 returns 256; any value of 1 or less returns 1. Results are only defined
        // up to 2^30, the largest int power of two.
        int power = 1;
        while (power < value) {
            power <<= 1;
        }
        return power;
    }

    public static int getScreenWidth(Activity activity) {
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    public static void openUrl(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the app with the given package, or its store page when it isn't installed.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        context.startActivity(intent);
    }

    /**
     * Shows the message of the alert notification that opened the screen, once.
     */
    public static void showPushDialog(Intent intent, Activity activity) {
        final String message = intent.getStringExtra("NOTIFICATION_MSG");
        if (message != null) {
            // The extra is removed before the dialog is shown, so handling the same intent again,
            // for example after the activity is recreated, does not show the message a second
            // time.
            intent.removeExtra("NOTIFICATION_MSG");
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.general_ok, null).show();
        }
    }

    /**
     * Opens the news item a link or notification asked for, once.
     */
    public static void handleSpecialLaunch(Intent intent, Activity activity) {
        // -2 marks a missing extra, so ids such as 0 or -1 are still opened.
        final long newsId = intent.getLongExtra("OpenNewsItemById", -2);
        if (newsId != -2) {
            // Removed for the same reason as the push message: the news screen opens only once per
            // intent.
            intent.removeExtra("OpenNewsItemById");
            activity.startActivity(new Intent(activity, NewsDetailActivity.class).putExtra("OpenNewsItemById", newsId));
        }
    }

    public static CharSequence applyTitleStyle(Context context, CharSequence title) {
        // Values are read by position in the attribute array: index 0 is caseType and index 1 is
        // typeface.
        final TypedArray a = context.obtainStyledAttributes(R.style.actionBarTitleTextStyle, new int[] {R.attr.caseType, R.attr.typeface});
        final int caseType = a.getInt(0, 0);
        final FontType fontType = FontType.fromCode(a.getInt(1, -1));
        // The TypedArray is recycled right after reading, since it returns to a shared pool and
        // must not be used afterwards.
        a.recycle();
        // caseType 0, the default when unset, leaves the text unchanged. 1 upper-cases it and 2
        // lower-cases it in the default locale; both go through toString, which drops any spans
        // the title already had.
        if (caseType == 1) {
            title = title.toString().toUpperCase(Locale.getDefault());
        } else if (caseType == 2) {
            title = title.toString().toLowerCase(Locale.getDefault());
        }
        // Without a font type the title is returned unstyled; otherwise one FontSpan covers the
        // whole text.
        if (fontType == null) {
            return title;
        }
        final Spannable spannable = new SpannableString(title);
        spannable.setSpan(new FontSpan(context, fontType), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static String escapeHtmlEntities(String html) {
        // Turns only these four entities back into characters; others such as &lt; are left as
        // they are. Because &amp; is replaced first, &amp;quot; ends up as a plain quote. Null
        // gives an empty string, not null.
        return html == null ? "" : html.replace("&amp;", "&").replace("&quot;", "\"").replace("&#39;", "'").replace("&nbsp;", " ");
    }

    public static String fromHtmlToText(String html) {
        // Html.fromHtml removes tags and decodes entities; trim removes the whitespace left at the
        // edges, such as newlines from block tags. Null stays null.
        return html == null ? null : Html.fromHtml(html).toString().trim();
    }

    public static List<Event> getEventsByIds(List<Long> ids, boolean refresh) {
        final List<Event> events = new ArrayList<Event>();
        for (Long id : ids) {
            try {
                // loadModel gets !refresh as its third argument. An id that throws or yields null
                // is skipped, so the list can be shorter than ids while keeping their order.
                final Event event = (Event) ModelCore.getInstance().loadModel(Model.ModelType.EVENT, id, !refresh);
                if (event != null) {
                    events.add(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return events;
    }

    public static String joinLongs(List<Long> values) {
        // An empty list joins to "", which parseLongList turns back into an empty list.
        return TextUtils.join(",", values);
    }

    public static List<Long> parseLongList(String text) {
        final List<Long> values = new ArrayList<Long>();
        if (!TextUtils.isEmpty(text)) {
            for (String value : text.split(",")) {
                // Blank pieces are skipped and each piece is trimmed, so "1, ,3," gives [1, 3]. A
                // piece that is not a number throws NumberFormatException to the caller.
                if (!value.trim().isEmpty()) {
                    values.add(Long.parseLong(value.trim()));
                }
            }
        }
        return values;
    }

    public static long[] parseLongArray(String text) {
        final List<Long> list = parseLongList(text);
        final long[] values = new long[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    /**
     * Milliseconds of an ISO 8601 UTC time such as 2024-07-01T18:30:00.000Z; 0 when it can't be read.
     */
    public static long parseIsoDate(String text) {
        // The pattern depends on whether a '.' is present: with it, milliseconds are expected;
        // without it, whole seconds. Z is a literal, so an offset such as +02:00 fails and gives
        // 0. A new formatter is built for each call because SimpleDateFormat is not thread-safe.
        final SimpleDateFormat format = new SimpleDateFormat(text.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The result is in milliseconds, unlike the epoch seconds taken by the format helpers
            // below; divide by 1000 before passing it to them.
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String format(String pattern, long timeSeconds, TimeZone zone) {
        // Month and day names follow the device locale.
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone);
        // The L suffix keeps the multiplication in long arithmetic: 3600 seconds becomes 3,600,000
        // ms.
        return format.format(new Date(timeSeconds * 1000L));
    }

    private static String format(String pattern, long timeSeconds) {
        // Uses the device zone. Only formatDayOfWeekFestZone and formatWeatherDate use the
        // festival's zone.
        return format(pattern, timeSeconds, TimeZone.getDefault());
    }

    public static CharSequence formatTime(long timeSeconds) {
        return format("HH:mm", timeSeconds);
    }

    public static String getTime24Hour(long timeSeconds) {
        return format("HH:mm", timeSeconds);
    }

    public static CharSequence formatTimeAmPm(long timeSeconds) {
        return format("h:mm a", timeSeconds);
    }

    public static String getTime12Hour(long timeSeconds) {
        return format("h:mm a", timeSeconds);
    }

    public static String formatTimeAmPmCompact(long timeSeconds) {
        // A first call reads the minutes in the same zone. On the hour the minutes are dropped, so
        // 9:00 gives "9AM" and 9:30 gives "9:30AM"; the AM/PM text depends on the locale.
        return format(format("mm", timeSeconds).equals("00") ? "ha" : "h:mma", timeSeconds);
    }

    public static String formatTimeWithDate(long timeSeconds) {
        return format("EEE d MMM HH:mm", timeSeconds);
    }

    public static String formatDate(long timeSeconds) {
        return format("MMM d", timeSeconds);
    }

    public static String getDate(long timeSeconds) {
        return format("MMMM d, yyyy", timeSeconds);
    }

    public static String formatDayAndMonth(long timeSeconds) {
        return format("d MMMM", timeSeconds);
    }

    public static String formatDayOfWeek(long timeSeconds) {
        return format("EEEE", timeSeconds);
    }

    public static String getDayOfWeek(long timeSeconds) {
        return formatDayOfWeek(timeSeconds);
    }

    public static String formatDayOfWeekAbbreviated(long timeSeconds) {
        return format("EEE", timeSeconds);
    }

    public static String formatDayOfWeekFestZone(long timeSeconds) {
        // The festival's zone makes the weekday match the festival's local calendar even when the
        // device is set to another zone.
        return format("EEEE", timeSeconds, AppSettings.getAppConfig().getTimeZone());
    }

    public static String formatWeatherDate(long timeSeconds, Context context) {
        // The 24-hour setting decides the order: 5 July shows as "5/7" with it and "7/5" without.
        return format(DateFormat.is24HourFormat(context) ? "d/M" : "M/d", timeSeconds, AppSettings.getAppConfig().getTimeZone());
    }

    public static CharSequence formatDateWithPattern(long timeSeconds, String pattern) {
        return format(pattern, timeSeconds);
    }

    public static CharSequence formatNewsDate(long timeSeconds) {
        return format("EEEE d MMMM, HH:mm", timeSeconds);
    }

    public static CharSequence formatReviewDate(long timeSeconds) {
        return format("d MMM yyyy", timeSeconds);
    }

    /**
     * Downloads an image into the app's cache under the given name and shows it.
     */
    public static class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

        private final String url;
        private final String cacheName;
        private final FestImageView imageView;

        public ImageLoadTask(String url, String cacheName, FestImageView imageView) {
            this.url = url;
            this.cacheName = cacheName;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // The caller chooses the cache name. An existing file is reused without downloading,
            // so a changed image under the same name is not fetched again.
            final File file = new File(imageView.getContext().getCacheDir(), cacheName);
            InputStream in = null;
            FileOutputStream out = null;
            try {
                if (!file.exists()) {
                    in = downloadStream(url);
                    // When the download can't start, nothing is written, so no empty cache file is
                    // left behind.
                    if (in == null) {
                        return null;
                    }
                    out = new FileOutputStream(file);
                    final byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                // decodeFile returns null when the file is not a decodable image, and the view
                // then keeps what it showed.
                return BitmapFactory.decodeFile(file.getPath(), getBitmapOptions());
            } catch (IOException e) {
                // A partial download is not kept, so the next load fetches it again.
                file.delete();
                return null;
            } finally {
                // Both streams are closed here even after an early return or an exception.
                closeQuietly(in);
                closeQuietly(out);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the view's current image in place.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
