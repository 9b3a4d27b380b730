/*
 * newInstance stores the title and description as fragment arguments. onCreateDialog reads them
 * back into a padded TextView with tappable links, placed inside an AlertDialog with a single OK
 * button.
 */
package com.bridania.master.lineup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.bridania.master.R;

/**
 * Shows a full description (HTML as the package gives it) under its title, e.g. the show info of
 * a tour event or a performer's bio.
 */
public class DescriptionDialogFragment extends DialogFragment {

    public static final String TAG = DescriptionDialogFragment.class.getSimpleName();

    public static DescriptionDialogFragment newInstance(String title, String description) {
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        final DescriptionDialogFragment fragment = new DescriptionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is read without a null check, so the fragment must be created through
        // newInstance.
        final String description = getArguments().getString("description");

        final TextView text = new TextView(getActivity());
        // 24 density-independent pixels in pixels; at density 2.0 this gives 48 px on each side.
        final int padding = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        // Without this, links in the parsed HTML would not respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        // A null or empty description falls back to the no-description string, which also goes
        // through Html.fromHtml.
        text.setText(Html.fromHtml(TextUtils.isEmpty(description) ? getString(R.string.profile_no_description) : description));

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setView(text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
