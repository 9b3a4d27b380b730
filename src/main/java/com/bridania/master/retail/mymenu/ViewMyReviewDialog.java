/*
 * Shows and stores the user's own review of a vendor or menu item. saveMyReview, called from
 * ReviewDialogFragment, writes the review through MyMenuFragment.saveState into MapPinSaves or
 * POISaves. onCreateDialog reads the same row back by MapPinId, and tableFor keeps both sides on
 * the same table.
 */
package com.bridania.master.retail.mymenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;

/**
 * Shows the review the user wrote of a vendor (POI) or a menu item (MAP_PIN_ITEM), as kept in
 * the user database with its tried state.
 */
public class ViewMyReviewDialog extends DialogFragment {
    private static final String ARG_ID = "review_id";
    private static final String ARG_TYPE = "review_type";

    public static ViewMyReviewDialog newInstance(long id, Model.ModelType type) {
        ViewMyReviewDialog dialog = new ViewMyReviewDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        args.putParcelable(ARG_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long id = getArguments().getLong(ARG_ID);
        Model.ModelType type = getArguments().getParcelable(ARG_TYPE);

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);

        RatingBar ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        // Read-only stars, since this dialog only displays the review.
        ratingBar.setIsIndicator(true);
        content.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView titleView = new TextView(getActivity());
        content.addView(titleView);
        TextView textView = new TextView(getActivity());
        content.addView(textView);

        Cursor cursor = DatabaseProvider.getUserDatabase().rawQuery(
                "SELECT KeyAdd1, KeyAdd2, KeyAdd3 FROM " + tableFor(type) + " WHERE MapPinId=?", new String[]{Long.toString(id)});
        try {
            // With no saved row, the dialog opens with zero stars and empty text.
            if (cursor.moveToFirst()) {
                // The rating is stored as text, so it is parsed back here; NULL shows as 0 stars.
                ratingBar.setRating(cursor.isNull(0) ? 0 : Integer.parseInt(cursor.getString(0)));
                titleView.setText(cursor.getString(1));
                textView.setText(cursor.getString(2));
            }
        } finally {
            cursor.close();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.my_menu_view)
                .setView(content)
                .setPositiveButton(R.string.general_ok, null)
                .create();
    }

    /**
     * Marks the vendor or menu item as tried and keeps the user's review with it (rating, title
     * and text in the spare columns KeyAdd1-3).
     */
    public static void saveMyReview(long id, Model.ModelType type, int rating, String title, String text) {
        ContentValues values = new ContentValues();
        // IsTried puts the entry on My Menu, whose query takes IsUserMenu=1 OR IsTried=1. A second
        // review of the same id overwrites KeyAdd1-3 instead of adding a row.
        values.put("IsTried", 1);
        values.put("IsDirty", 1);
        // Seconds, the same unit as CreatedOn in ReviewDialogFragment.
        values.put("TriedTime", System.currentTimeMillis() / 1000);
        values.put("KeyAdd1", String.valueOf(rating));
        values.put("KeyAdd2", title);
        values.put("KeyAdd3", text);
        MyMenuFragment.saveState(tableFor(type), id, values);
    }

    private static String tableFor(Model.ModelType type) {
        // Every type other than MAP_PIN_ITEM, vendors included, maps to POISaves.
        return type == Model.ModelType.MAP_PIN_ITEM ? "MapPinSaves" : "POISaves";
    }
}
