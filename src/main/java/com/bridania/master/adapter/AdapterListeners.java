package com.bridania.master.adapter;

/**
 * Listeners the app's adapters report to.
 */
public final class AdapterListeners {

    public interface ItemSelectedListener {
        void onItemSelected(int position, boolean isUserSelected);
    }

    private AdapterListeners() {
    }
}
