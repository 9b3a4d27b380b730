/*
 * Renders a toggle item as a caption next to a toggle control, carrying its value as the text true
 * or false. createView sets the caption and starting state from the item. It must run before
 * setValue or getValue, which use the toggle it creates.
 */
package com.bridania.master.form.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.model.item.ToggleItem;
import com.bridania.master.view.FestToggle;

public final class ToggleLayout implements FormItemLayout {

    private Context context;
    private FestToggle toggle;
    private FormItem item;

    public ToggleLayout(Context context, FormItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public final View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.form_toggle_layout, null);

        TextView text = (TextView) view.findViewById(IdRes.toggle_text);
        toggle = (FestToggle) view.findViewById(IdRes.toggle);

        // Throws ClassCastException unless the item is a ToggleItem.
        ToggleItem toggleItem = (ToggleItem) item;

        text.setText(toggleItem.text);
        toggle.setChecked(toggleItem.defaultValue);

        view.setTag(item.getItemId());

        return view;
    }

    @Override
    public final FormItem getItem() {
        return item;
    }

    @Override
    public final void setValue(String value) {
        // Boolean.valueOf gives true only for true in any letter case; any other text, and null,
        // give false.
        toggle.setChecked(Boolean.valueOf(value));
    }

    @Override
    public final String getValue() {
        // Produces true or false, the same form setValue reads back.
        return String.valueOf(toggle.checked);
    }

    @Override
    public final boolean isValid() {
        // A toggle always has a state, so it is never invalid and showError has nothing to mark.
        return true;
    }

    @Override
    public final void showError() {

    }

}
