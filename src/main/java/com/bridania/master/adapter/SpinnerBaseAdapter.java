/*
 * Base spinner adapter that fills standard two-line views from abstract text hooks. The closed
 * spinner uses getItemText and getItemSecondaryText, while the drop-down uses getPrimaryText and
 * getDropDownSecondaryText. Views are inflated only when no recycled view is passed, so styling
 * applied at inflation carries over to recycled views.
 */
package com.bridania.master.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.util.FontType;

public abstract class SpinnerBaseAdapter extends BaseAdapter {

    /**
     * Chooses the app's spinner_item layout over the platform one; it is read only when a view is
     * inflated.
     */
    protected boolean customLayout;

    public SpinnerBaseAdapter() {
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(getDropDownLayout(), parent, false);
        }

        // The drop-down layout must contain both the text1 and text2 ids from AppResources.
        TextView textView = (TextView) convertView.findViewById(AppResources.IdRes.text1);
        textView.setText(getPrimaryText(position));

        TextView textView1 = (TextView) convertView.findViewById(AppResources.IdRes.text2);
        CharSequence itemSecondaryText = getDropDownSecondaryText(position);
        // A null secondary text collapses the second line; otherwise it is made visible again
        // because a recycled row may have been hidden.
        if (itemSecondaryText == null) {
            textView1.setVisibility(View.GONE);
        } else {
            textView1.setText(itemSecondaryText);
            textView1.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Package-private, so only subclasses in this package can swap the drop-down layout.
     */
    int getDropDownLayout() {
        return AppResources.LayoutIds.spinner_dropdown_item;
    }

    public abstract CharSequence getItemText(int position);

    /**
     * Defaults to no secondary line on the closed spinner.
     */
    public CharSequence getItemSecondaryText(int position) {
        return null;
    }

    public abstract CharSequence getPrimaryText(int position);

    public abstract CharSequence getDropDownSecondaryText(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (customLayout) {
                convertView = inflater.inflate(AppResources.LayoutIds.spinner_item, parent, false);
            } else {
                // The platform layout gets the theme's actionBarTextColor, falling back to white,
                // plus a 14dip condensed typeface; the TypedArray is recycled after reading as the
                // platform requires.
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                TypedArray style = context.obtainStyledAttributes(new int[] {AppResources.Attr.actionBarTextColor});
                textView.setTextColor(style.getColor(0, Color.WHITE));
                style.recycle();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTypeface(FontType.ROBOTO_CONDENSED.getTypeface(context));
            }
        }

        TextView tempTextView;
        tempTextView = (TextView) convertView.findViewById(android.R.id.text1);
        tempTextView.setText(getItemText(position));

        // The selected item's text is hidden in landscape
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tempTextView.setVisibility(View.GONE);
        }

        // text2 may be absent (the platform simple_spinner_item has only text1), so the secondary
        // text is set only when the layout provides it.
        TextView textView2 = (TextView) convertView.findViewById(android.R.id.text2);
        if (textView2 != null) {
            CharSequence secondaryText = getItemSecondaryText(position);
            textView2.setText(secondaryText);
        }

        return convertView;
    }
}
