package com.bridania.master.adapter;

/**
 * Spinner of fixed labels whose item ids are the given values (resource ids), so a selection
 * listener can compare the id it gets with them.
 */
public final class ResourceSpinnerAdapter extends SpinnerBaseAdapter {

    private final String[] labels;
    private final int[] values;

    public ResourceSpinnerAdapter(String[] labels, int[] values) {
        this.labels = labels;
        this.values = values;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return values[position];
    }

    @Override
    public CharSequence getItemText(int position) {
        return labels[position];
    }

    @Override
    public CharSequence getPrimaryText(int position) {
        return labels[position];
    }

    @Override
    public CharSequence getDropDownSecondaryText(int position) {
        return null;
    }
}
