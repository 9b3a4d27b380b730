/*
 * Shows a list of filters in a dialog with its own toolbar and reports the picked filter to a
 * target fragment. onCreateView builds the toolbar, whose clear icon dismisses the dialog.
 * onViewCreated reads the filter list and the current selection from the arguments and wires them
 * into a PoiFilterAdapter. onCreateDialog drops the window title so only the toolbar heading
 * shows. The caller must set arguments and a target fragment before showing it, and the pick
 * arrives through the target's onActivityResult with result code 123 and extras CATEGORY_ID and
 * CATEGORY_NAME.
 */
package com.bridania.master.lineup;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bridania.master.AppResources;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;

public class FilterDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(AppResources.LayoutIds.filter_dialog_fragment, container, false);
        Toolbar toolbar = (Toolbar) v.findViewById(AppResources.IdRes.toolbar);
        toolbar.setTitle(AppUtils.applyTitleStyle(getContext(), (CharSequence) getString(AppResources.StringRes.filter)));

        final Drawable cancelIcon = getResources().getDrawable(AppResources.DrawableRes.ic_clear_white_24dp);
        // mutate gives this icon its own drawable state, so the tint does not spread to other
        // users of the same resource.
        DrawableCompat.setTint(cancelIcon.mutate(), getResources().getColor(AppResources.ColorRes.nav_bar_text_color));
        toolbar.setNavigationIcon(cancelIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView categoryList = (RecyclerView) view.findViewById(AppResources.IdRes.category_list);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryList.setHasFixedSize(true);

        // Both arguments are read without checks, so getArguments must not be null. A missing
        // SELECTED_SUBTYPE_ID reads as 0, which marks a filter with id 0 as checked.
        ArrayList<PoiFilter> filters = getArguments().getParcelableArrayList("CATEGORY_FILTERS");
        long selectedId = getArguments().getLong("SELECTED_SUBTYPE_ID");
        PoiFilterAdapter adapter = new PoiFilterAdapter(filters, selectedId, new PoiFilterAdapter.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(long id, String categoryName) {
                Intent intent = new Intent();
                intent.putExtra("CATEGORY_ID", id);
                intent.putExtra("CATEGORY_NAME", categoryName);
                // The result goes straight to the target fragment's onActivityResult, and dismiss
                // follows so the dialog closes after each pick.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 123, intent);
                dismiss();
            }
        });
        categoryList.setAdapter(adapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
