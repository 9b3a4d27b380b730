package com.bridania.master.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

/**
 * Spinner whose drop-down rows are check boxes. A tap toggles the row and keeps the drop-down
 * open, so several rows can be checked in one go; each change is reported with the row's item
 * id.
 */
public abstract class SelectableAdapter extends SpinnerBaseAdapter {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int id, boolean checked);
    }

    public OnSelectionChangedListener selectionListener;

    public abstract boolean isSelected(int position);

    protected abstract void setSelected(int position, boolean selected);

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }

        final CheckedTextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        textView.setText(getPrimaryText(position));
        textView.setChecked(isSelected(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean checked = !isSelected(position);
                setSelected(position, checked);
                textView.setChecked(checked);
                onSelectionChanged(position, checked);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    protected void onSelectionChanged(int position, boolean checked) {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged((int) getItemId(position), checked);
        }
    }
}
