/*
 * Fetches one vendor's reviews in the background, stores them and then calls the callback. execute
 * takes the vendor id as its first Long. doInBackground downloads and unpacks the body, and
 * saveReviews swaps the stored rows and updates the POI counters. onPostExecute calls
 * onReviewsFetched even after a failure, so the callback must not be null.
 */
package com.bridania.master.retail;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Downloads the reviews of one vendor (POI or parking location) into VendorReviews and reports
 * back, whether or not the download worked.
 */
public class ReviewFetcher extends AsyncTask<Long, Void, Void> {
    private static final String TAG = ReviewFetcher.class.getSimpleName();

    public interface ReviewFetchCallback {
        void onReviewsFetched();
    }

    private final ReviewFetchCallback callback;

    public ReviewFetcher(ReviewFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Long... ids) {
        try {
            // Only ids[0] is used, and count=999 asks for up to that many reviews.
            InputStream is = new BufferedInputStream(AppUtils.downloadStream(AppUtils.getApiBaseUrl() + "/api/Vendor.svc/reviews?vid=" + ids[0] + "&count=999"));
            String data;
            try {
                // The backend may send the body gzipped, as it does for event reviews.
                is.mark(2);
                // mark(2) lets the stream rewind after peeking at the two gzip magic bytes. If the
                // first byte differs, && reads only one byte and reset still returns to the start.
                boolean gzipped = is.read() == 0x1f && is.read() == 0x8b;
                is.reset();
                data = AppUtils.readStreamToString(gzipped ? new GZIPInputStream(is) : is);
            } finally {
                AppUtils.closeStreamQuietly(is);
            }

            saveReviews(ids[0], new JSONObject(data));
        } catch (Exception e) {
            // A failed download keeps the reviews stored earlier.
            Log.e(TAG, "Error", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onReviewsFetched();
    }

    /**
     * Replaces the vendor's downloaded reviews; reviews written here and not sent yet stay.
     */
    private static void saveReviews(long vendorId, JSONObject json) throws Exception {
        JSONArray reviews = json.getJSONArray("Reviews");
        Database db = DatabaseProvider.getActiveAppDatabase();

        // Rows with IsDirty 1, which are reviews saved by ReviewDialogFragment and not yet posted,
        // are kept; a NULL flag counts as clean and is deleted.
        db.delete("VendorReviews", "VendorId=? AND IFNULL(IsDirty, 0)=0", new String[]{Long.toString(vendorId)});
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject review = reviews.getJSONObject(i);
            ContentValues cv = new ContentValues();
            cv.put("VendorId", vendorId);
            cv.put("Rating", review.optLong("Rating"));
            cv.put("ReviewTitle", review.optString("ReviewTitle"));
            cv.put("ReviewText", review.optString("ReviewText"));
            cv.put("CreatedOn", review.optLong("ReviewDateTime"));
            cv.put("IsDirty", 0);
            db.insert("VendorReviews", cv);
        }

        ContentValues counters = new ContentValues();
        // The count covers only the downloaded reviews, not the dirty rows kept above; a missing
        // AverageRating stores 0.
        counters.put("ReviewCount", reviews.length());
        counters.put("AverageRating", json.optDouble("AverageRating", 0));
        db.update("POI", counters, "MapPinId=?", new String[]{Long.toString(vendorId)});
    }
}
