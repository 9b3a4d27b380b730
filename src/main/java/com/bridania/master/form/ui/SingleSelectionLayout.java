/*
 * Renders a single-choice item as a label and a spinner whose first entry is the placeholder.
 * createView builds the adapter over the item's options with the placeholder inserted at position
 * 0, and a selection listener records the chosen text. isValid treats position 0 as no choice for
 * a required item. setValue selects an entry by matching its text. The spinner is made in
 * createView, which must run before the other methods.
 */
package com.bridania.master.form.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.model.item.SingleSelectionItem;

import java.util.List;

public final class SingleSelectionLayout implements FormItemLayout {

    private Context context;
    private FormItem item;
    AppCompatSpinner spinner;
    /**
     * Text of the last selected entry: null until the selection listener first runs, and the
     * placeholder text when position 0 is chosen.
     */
    String selectedValue;

    public SingleSelectionLayout(Context context, FormItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public final View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.form_single_selection_layout, null);

        TextView label = (TextView) view.findViewById(IdRes.label);
        spinner = (AppCompatSpinner) view.findViewById(IdRes.spinner);

        SingleSelectionItem singleSelectionItem = (SingleSelectionItem) item;

        // A positive width becomes the view's LinearLayout weight, with a base width of zero.
        if (item.getWidth() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = 0;
            params.weight = item.getWidth();
            view.setLayoutParams(params);
        }

        String labelText = singleSelectionItem.label;
        if (item.isRequired()) {
            labelText += "*";
        }

        label.setText(labelText);

        // The placeholder is shown as the first entry
        List<String> items = singleSelectionItem.options;
        // This inserts into the item's own options list, so every option's index moves up by one.
        items.add(0, singleSelectionItem.placeholder);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public final void onItemSelected(AdapterView<?> adapter, View view, int index, long id) {
                    // Clears any error on the selected entry's text view when the user picks an
                    // entry.
                    selectedValue = (String) adapter.getItemAtPosition(index);
                    ((TextView) spinner.getSelectedView()).setError(null);
                }

                @Override
                public final void onNothingSelected(AdapterView<?> adapter) {
                    // Having no selection counts as an error and turns the entry text red.
                    showError();
                }
        });

        view.setTag(item.getItemId());

        return view;
    }

    @Override
    public final FormItem getItem() {
        return item;
    }

    @Override
    public final void setValue(String value) {
        // Falls back to position 0, the placeholder, when no entry equals value, which includes a
        // null value; only the first matching entry is chosen.
        int spinnerPosition = 0;
        int itemCount = spinner.getCount();
        for (int i = 0; i < itemCount; i++) {
            String spinnerValue = (String) spinner.getItemAtPosition(i);

            if (spinnerValue.equals(value)) {
                spinnerPosition = i;
                break;
            }
        }
        // selectedValue is updated by the selection listener, not here.
        spinner.setSelection(spinnerPosition);
    }

    @Override
    public final String getValue() {
        // Not read from the spinner, so it reflects the listener's last callback.
        return selectedValue;
    }

    @Override
    public final boolean isValid() {
        int selectedItemPosition = spinner.getSelectedItemPosition();
        // For a required item with the placeholder at 0, picking the first real option at position
        // 1 is valid, while position 0 is not.
        return !item.isRequired() || selectedItemPosition != 0;
    }

    /**
     * Turns the selected entry's text red instead of setting an error message.
     */
    @Override
    public final void showError() {
        ((TextView) spinner.getSelectedView()).setTextColor(Color.RED);
    }
}
