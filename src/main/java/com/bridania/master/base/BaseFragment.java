package com.bridania.master.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's fragments. It finds the listeners a fragment reports to (its parent fragment
 * or its activity) and wires click listeners by view id.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The parent fragment, else the activity, as the given listener type; null when neither is one.
     */
    public <T> T getCallback(Class<T> type) {
        if (type.isInstance(getParentFragment())) {
            return type.cast(getParentFragment());
        }
        return type.isInstance(getActivity()) ? type.cast(getActivity()) : null;
    }

    public <T> T getCallbacks(Class<T> type) {
        return getCallback(type);
    }

    public <T> T getHelper(Class<T> type) {
        return getCallback(type);
    }

    public <T> T getHostListener(Class<T> type) {
        return getCallback(type);
    }

    public <T> T getListener(Class<T> type) {
        return getCallback(type);
    }

    public <T> T getParentListener(Class<T> type) {
        return getCallback(type);
    }

    /**
     * Makes this fragment the click listener of the views with the given ids in its layout.
     */
    public void setClickListeners(int... ids) {
        setClickListeners(this, getView(), ids);
    }

    public void setOnClickListeners(int... ids) {
        setClickListeners(ids);
    }

    public void registerClickListeners(int... ids) {
        setClickListeners(ids);
    }

    public static void setClickListeners(View.OnClickListener listener, View root, int... ids) {
        FragmentUtils.setClickListeners(listener, root, ids);
    }

    @Override
    public void onClick(View v) {
    }

    public void setTitle(CharSequence title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    public boolean shouldTrackScreen() {
        return true;
    }

    public boolean isOnboarding() {
        return false;
    }

    public boolean usesDefaultToolbar() {
        return true;
    }

    public boolean isMultiPane() {
        return false;
    }

    public boolean hasSortButtons() {
        return false;
    }

    public boolean hasHeaderHidden() {
        return false;
    }

    public boolean isCustomHeaderEnabled() {
        return false;
    }
}
