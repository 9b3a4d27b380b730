/*
 * Builds a vertical layout with a spinner above a container, and shows in that container a child
 * fragment for the source the spinner has selected. onViewCreated asks the subclass for its items
 * once, fills the spinner, restores a kept position, attaches the listener and then shows the
 * first fragment. Later picks reach showItem through the listener. showItem is the one place that
 * swaps the child fragment, and shownPosition records which item it last showed, so repeated
 * reports of the same position do nothing.
 */
package com.bridania.master.social.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.adapter.SpinnerBaseAdapter;
import com.bridania.master.base.BaseFragment;

import java.util.List;

/**
 * A spinner of sources over the fragment of the chosen one. Subclasses list the sources; picking
 * one replaces the child fragment and calls onSpinnerItemSelected. A subclass that keeps the
 * spinner state gets the last choice back after a restart.
 */
public abstract class SocialSpinnerFragment extends BaseFragment {

    /**
     * Key under which onSaveInstanceState stores the selected position; it is read back only when
     * shouldKeepSpinnerState returns true.
     */
    private static final String STATE_POSITION = "spinner_position";

    protected Spinner spinner;
    /**
     * Items from getSpinnerItems, fetched once per view; the adapter and showItem both index into
     * this list, so the subclass must not return null.
     */
    private List<SpinnerItem> spinnerItems;
    /**
     * Index of the item whose fragment was last put in the container; -1 until one is shown, so
     * the first valid position passed to showItem is never skipped.
     */
    private int shownPosition = -1;

    public abstract List<SpinnerItem> getSpinnerItems();

    public abstract void onSpinnerItemSelected();

    public abstract boolean shouldKeepSpinnerState();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        spinner = new Spinner(getActivity());
        spinner.setId(R.id.spinner);
        spinner.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
        layout.addView(spinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final FrameLayout content = new FrameLayout(getActivity());
        content.setId(R.id.container);
        // Zero height with weight 1 lets the container take all the height left under the spinner.
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spinnerItems = getSpinnerItems();
        spinner.setAdapter(new SpinnerItemAdapter());
        // One source needs no choice.
        spinner.setVisibility(spinnerItems.size() > 1 ? View.VISIBLE : View.GONE);

        // The selection is set before the listener is attached, and the showItem call at the end
        // then shows it. A saved position past the end of the current list is ignored, which
        // leaves the spinner on its first item.
        if (shouldKeepSpinnerState() && savedInstanceState != null) {
            final int position = savedInstanceState.getInt(STATE_POSITION, 0);
            if (position < spinnerItems.size()) {
                spinner.setSelection(position);
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                showItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // getSelectedItemPosition is 0 on a fresh spinner, or the restored position; with no items
        // nothing is shown. If the listener later reports this same position, showItem returns
        // because shownPosition already matches.
        if (!spinnerItems.isEmpty()) {
            showItem(spinner.getSelectedItemPosition());
        }
    }

    /**
     * Puts the fragment of the item at position in place of the one shown; the item already shown
     * is left as it is.
     */
    final void showItem(int position) {
        if (position == shownPosition || position < 0 || position >= spinnerItems.size()) {
            return;
        }
        shownPosition = position;
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, spinnerItems.get(position).createFragment(getActivity()))
                .commit();
        // commit only schedules the transaction, so the new child fragment may not be attached yet
        // when the subclass hook runs.
        onSpinnerItemSelected();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (spinner != null) {
            // The position is saved whether or not the subclass keeps it; onViewCreated decides
            // whether to use it.
            outState.putInt(STATE_POSITION, spinner.getSelectedItemPosition());
        }
    }

    /**
     * One source of the spinner, placed by its sort key (lower first).
     */
    public abstract static class SpinnerItem {
        protected final String title;
        private final int sortKey;

        protected SpinnerItem(String title, int sortKey) {
            this.title = title;
            this.sortKey = sortKey;
        }

        public int getSortKey() {
            return sortKey;
        }

        protected abstract Fragment createFragment(Context context);
    }

    /**
     * A source shown by a fragment class, made with the given arguments.
     */
    public static class SpinnerTab extends SpinnerItem {
        private final Class<?> fragmentClass;
        private final Bundle args;

        public SpinnerTab(String title, Class<?> fragmentClass, int sortKey) {
            this(title, fragmentClass, null, sortKey);
        }

        public SpinnerTab(String title, Class<?> fragmentClass, Bundle args, int sortKey) {
            super(title, sortKey);
            this.fragmentClass = fragmentClass;
            this.args = args;
        }

        @Override
        protected Fragment createFragment(Context context) {
            // A fresh instance is created by class name each time the item is shown, with args,
            // which may be null.
            return Fragment.instantiate(context, fragmentClass.getName(), args);
        }
    }

    private final class SpinnerItemAdapter extends SpinnerBaseAdapter {

        SpinnerItemAdapter() {
            customLayout = true;
        }

        @Override
        public int getCount() {
            return spinnerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return spinnerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they carry no meaning beyond the item's place in the list.
            return position;
        }

        @Override
        public CharSequence getItemText(int position) {
            // The title serves as both the row text and the primary text; drop-down rows get no
            // secondary line.
            return spinnerItems.get(position).title;
        }

        @Override
        public CharSequence getPrimaryText(int position) {
            return spinnerItems.get(position).title;
        }

        @Override
        public CharSequence getDropDownSecondaryText(int position) {
            return null;
        }
    }
}
