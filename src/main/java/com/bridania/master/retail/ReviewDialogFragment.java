/*
 * Builds a rating form for one event or menu item, saves the answer locally and posts it to the
 * server. The factory methods put type, id and name in the arguments. onCreateDialog reads the
 * name for the title, and its Save button hands the form values to saveReview. saveReview picks
 * the review table from the type, inserts a row with IsDirty 1 and starts ReviewPostTask with that
 * row's id. The task then clears the flag on that one row once the server answers with a 2xx
 * status.
 */
package com.bridania.master.retail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Event;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lets the user rate and review an event, a menu item or a vendor. The review is stored at once
 * (so lists show it) and sent to the backend in the background; a sent review is no longer dirty.
 * Reviews of menu items and vendors also mark them as tried and are kept as the user's own.
 */
public class ReviewDialogFragment extends DialogFragment {
    private static final String TAG = ReviewDialogFragment.class.getSimpleName();

    protected static final String ARG_TYPE = "review_type";
    protected static final String ARG_ID = "review_id";
    protected static final String ARG_NAME = "review_name";

    public static ReviewDialogFragment newInstance(Event event) {
        return withArguments(new ReviewDialogFragment(), Model.ModelType.EVENT, event.getId(), event.getName());
    }

    public static ReviewDialogFragment newInstance(MapPinItem item) {
        return withArguments(new ReviewDialogFragment(), Model.ModelType.MAP_PIN_ITEM, item.getId(), item.name);
    }

    /**
     * Generic so that a subclass can pass its own instance and get it back typed. onCreateDialog
     * reads only the name key, and saveReview reads only the type and id keys.
     */
    protected static <T extends ReviewDialogFragment> T withArguments(T fragment, Model.ModelType type, long id, String name) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_TYPE, type);
        args.putLong(ARG_ID, id);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        // Sixteen density-independent pixels in raw pixels, e.g. 32 px at density 2.0; there is no
        // bottom padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, 0);

        final RatingBar ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        // A step of 1 keeps the rating whole, so the int cast on Save loses nothing and the value
        // is always 0 to 5.
        ratingBar.setStepSize(1f);
        form.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final EditText titleEdit = new EditText(getActivity());
        titleEdit.setHint(R.string.review_label);
        titleEdit.setSingleLine(true);
        form.addView(titleEdit);

        final EditText textEdit = new EditText(getActivity());
        textEdit.setHint(R.string.write_review);
        textEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        form.addView(textEdit);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_NAME))
                .setView(form)
                .setPositiveButton(R.string.general_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The views are captured as finals and read only when Save is tapped;
                        // Cancel has a null listener, so it just dismisses and nothing is stored.
                        saveReview((int) ratingBar.getRating(), titleEdit.getText().toString(), textEdit.getText().toString());
                    }
                })
                .setNegativeButton(R.string.general_cancel, null)
                .create();
    }

    /**
     * Stores the review in the table its lists read and starts sending it.
     */
    final void saveReview(int rating, String title, String text) {
        Model.ModelType type = getArguments().getParcelable(ARG_TYPE);
        long id = getArguments().getLong(ARG_ID);
        // Seconds since the epoch. The same value goes into CreatedOn and the posted
        // ReviewDateTime, so the stored and sent copies agree.
        long now = System.currentTimeMillis() / 1000;

        String table;
        String idColumn;
        String reviewType;
        // Any type other than EVENT and MAP_PIN_ITEM falls to the vendor branch. reviewType is the
        // name the server receives, e.g. a MAP_PIN_ITEM review goes to MapPinItemReviews keyed by
        // MapPinItemId and is posted as "MenuItem".
        if (type == Model.ModelType.EVENT) {
            table = "EventReviews";
            idColumn = "EventId";
            reviewType = "Event";
        } else if (type == Model.ModelType.MAP_PIN_ITEM) {
            table = "MapPinItemReviews";
            idColumn = "MapPinItemId";
            reviewType = "MenuItem";
        } else {
            table = "VendorReviews";
            idColumn = "VendorId";
            reviewType = "Vendor";
        }

        ContentValues values = new ContentValues();
        values.put(idColumn, id);
        values.put("Rating", rating);
        values.put("ReviewTitle", title);
        values.put("ReviewText", text);
        values.put("CreatedOn", now);
        // The row stays dirty until the post task confirms it. ReviewFetcher's delete skips dirty
        // rows, so a vendor review not yet sent survives a refresh.
        values.put("IsDirty", 1);
        long rowId = DatabaseProvider.getActiveAppDatabase().insert(table, values);

        // Event reviews are only stored in their table. The others are also copied into the user's
        // saves, which marks them tried and lists them on My Menu.
        if (type != Model.ModelType.EVENT) {
            ViewMyReviewDialog.saveMyReview(id, type, rating, title, text);
        }

        // rowId is the value the insert returned, and it is how onPostExecute finds this row
        // later.
        AppUtils.executeAsyncTask(new ReviewPostTask(DatabaseProvider.getActiveAppDatabase(), table, rowId, reviewType, id, rating, title, text, now));
    }

    /**
     * Posts one review as JSON to <api base>/api/Fest.svc/review/post/. A failure leaves the
     * stored review dirty.
     */
    private static final class ReviewPostTask extends AsyncTask<Void, Void, Boolean> {
        private final Database database;
        private final String table;
        private final long rowId;
        /**
         * Filled once in the constructor, on the calling thread, so doInBackground only serializes
         * it; the Udid from global config goes with every review.
         */
        private final JSONObject review = new JSONObject();

        ReviewPostTask(Database database, String table, long rowId, String reviewType, long id, int rating, String title, String text, long createdOn) {
            this.database = database;
            this.table = table;
            this.rowId = rowId;
            try {
                review.put("ReviewType", reviewType);
                review.put("Id", id);
                review.put("Rating", rating);
                review.put("ReviewTitle", title);
                review.put("ReviewText", text);
                review.put("ReviewDateTime", createdOn);
                review.put("Udid", AppSettings.getGlobalConfig().getUdid());
            } catch (Exception e) {
                Log.e(TAG, "Error", e);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(AppUtils.getApiBaseUrl() + "/api/Fest.svc/review/post/").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The cast applies to the timeout before the multiplication, so a timeout of 30
                // becomes 30000 ms for connecting and again for reading.
                connection.setConnectTimeout((int) AppUtils.getApiTimeout() * 1000);
                connection.setReadTimeout((int) AppUtils.getApiTimeout() * 1000);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(review.toString().getBytes("UTF-8"));
                // Closing the body before getResponseCode lets the request go out; the call then
                // waits for the status.
                out.close();
                // Integer division groups the statuses. 200 or 201 give 2 and count as sent, while
                // 304 or 500 give 3 or 5 and leave the row dirty.
                return connection.getResponseCode() / 100 == 2;
            } catch (Exception e) {
                Log.e(TAG, "Posting the review failed", e);
                return false;
            } finally {
                if (connection != null) {
                    // Runs on both the success and the exception path, so each attempt frees its
                    // connection.
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            // Runs on the main thread. Only a success touches the database, and it matches the row
            // by SQLite's rowid.
            if (sent) {
                ContentValues values = new ContentValues();
                values.put("IsDirty", 0);
                database.update(table, values, "rowid=?", new String[]{Long.toString(rowId)});
            }
        }
    }
}
