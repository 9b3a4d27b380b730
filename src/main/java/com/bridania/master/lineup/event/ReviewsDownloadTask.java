/*
 * Downloads the reviews of one event in the background, stores them, and then calls the callback
 * on the UI thread. Only the first id passed to the task is used. Its reviews replace that event's
 * rows in EventReviews, and the review count and average rating are written to the Events table.
 * doInBackground always returns null, so the callback gets no data and must read the database
 * itself. Download and parse errors are only logged, and onComplete runs either way.
 */
package com.bridania.master.lineup.event;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsDownloadTask extends AsyncTask {
    private static final String LOG_TAG = ReviewsDownloadTask.class.getSimpleName();
    private List<Long> eventIds = null;
    private ReviewsCallback callback;

    public static interface ReviewsCallback {
        public void onComplete();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are passed on as a Long array, and only the first element is used further on.
        final JSONObject data = ReviewsDownloadTask.downloadReviews((Long[]) params);
        return data;
    }

    @Override
    protected void onPostExecute(final Object jsonObject) {
        super.onPostExecute((JSONObject)jsonObject);
        // Runs even when the download or save failed, because the background step catches its own
        // errors.
        callback.onComplete();
    }

    public ReviewsDownloadTask(final ReviewsCallback listener) {
        callback = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private static JSONObject downloadReviews(final Long... ids) {
        // The request asks for up to 999 reviews of the event id in a single call, and the body is
        // read as gzip data.
        InputStream is = AppUtils.downloadStream(AppSettings.getGlobalConfig().getApiBaseUrl() + "/api/Event.svc/reviews?vid=" + ids[0] + "&count=999");
        GZIPInputStream gis = null;
        // A null stream skips parsing and saving; the method returns null in every case.
        if (is != null) {
            try {
                gis = new GZIPInputStream(is);
                String data = AppUtils.readStreamToString(gis);
                AppUtils.closeStreamQuietly(is);

                final ModelCore core = ModelCore.getInstance();
                // The event is loaded so its model id is used as the key for the saved reviews; a
                // failed load ends in the catch below.
                Event event = (Event) core.loadModel(Model.ModelType.EVENT, ids[0], true);

                JSONObject json = new JSONObject(data);
                // Throws if the response has no reviews array
                json.getJSONArray("Reviews").length();
                saveReviews(event.getId(), json);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error", e);
            } finally {
                AppUtils.closeStreamQuietly(is);
            }
        }
        return null;
    }

    // Replaces the stored reviews and updates the event's review counters
    private static void saveReviews(long eventId, JSONObject json) {
        try {
            // A missing "Reviews" array throws here, before the delete, so the stored reviews stay
            // as they were.
            JSONArray reviews = json.getJSONArray("Reviews");
            int count = reviews.length();
            // optDouble returns NaN when "AverageRating" is missing, and NaN is what gets written.
            double averageRating = json.optDouble("AverageRating");

            // Only this event's EventReviews rows are deleted before the inserts below.
            DatabaseProvider.getActiveAppDatabase().delete("EventReviews", "EventId=?", new String[]{Long.toString(eventId)});
            // An empty array deletes the old rows and inserts nothing, and because the Events
            // update is inside the loop, the counters are not changed either.
            for (int i = 0; i < count; i++) {
                JSONObject review = reviews.getJSONObject(i);
                final ContentValues cv = new ContentValues();
                cv.put("EventId", eventId);
                cv.put("Rating", review.optLong("Rating"));
                cv.put("ReviewTitle", review.optString("ReviewTitle"));
                cv.put("ReviewText", review.optString("ReviewText"));
                cv.put("CreatedOn", review.optLong("ReviewDateTime"));
                cv.put("IsDirty", false);
                final Database db = DatabaseProvider.getActiveAppDatabase();
                db.insert("EventReviews", cv);

                // The same ContentValues is reused, so it is cleared first and the Events update
                // carries only the two counter columns.
                cv.clear();

                // The counters are set from the downloaded list, not added to the stored ones. The
                // Events row is matched by each review's own EventId field.
                cv.put("NumberOfReviews", count);
                cv.put("AverageRating", averageRating);

                DatabaseProvider.getActiveAppDatabase().update("Events", cv, "EventId=?", new String[]{review.optString("EventId")});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
