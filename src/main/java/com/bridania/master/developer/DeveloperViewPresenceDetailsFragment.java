/*
 * Shows a developer screen listing presence-related configuration values, and passes a request for
 * presence logs up to the host activity. onAttach stores the activity as the callback, so the host
 * must implement OnClickPresenceLogsCallback before onClick can use it. onViewCreated reads an app
 * id from AppSettings and three more values from AppUtils. It writes each one as text into its
 * TextView, registers the logs button, and installs the layout's toolbar as the action bar with a
 * tinted back arrow.
 */
package com.bridania.master.developer;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.PresenceSettings;
import com.bridania.master.util.AppUtils;

public class DeveloperViewPresenceDetailsFragment extends BaseFragment {

    String TAG = DeveloperViewPresenceDetailsFragment.class.getSimpleName();
    private Toolbar toolbar;

    private OnClickPresenceLogsCallback callback;
    /**
     * Implemented by the host activity. Its only call is from onClick, when the beacon logs button
     * is tapped.
     */
    public interface OnClickPresenceLogsCallback {
        public void onPresenceLogsRequested();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast failure is rethrown with a message naming the activity, so a host that lacks
        // the interface fails when the fragment attaches rather than on the first click.
        try {
            callback = (OnClickPresenceLogsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickPresenceLogsCallback");
        }
    }

    private TextView appIdView;
    private TextView expoIdView;
    private TextView endpointView;
    private TextView tokenView;

    private String appId;
    private String expoId;
    private String presenceEndpoint;
    private String presenceToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.developer_view_presence_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        PresenceSettings presenceSettings = AppSettings.getAppConfig();

        // The views are looked up in the view passed in here, so they exist only after
        // onCreateView has inflated the layout.
        appIdView = (TextView)v.findViewById(AppResources.IdRes.details_app_id_value_textview);
        expoIdView = (TextView)v.findViewById(AppResources.IdRes.details_expo_id_value_textview);
        endpointView = (TextView)v.findViewById(AppResources.IdRes.details_presence_endpoint_value_textview);
        tokenView = (TextView)v.findViewById(AppResources.IdRes.details_presence_token_value_textview);

        appId = String.valueOf(presenceSettings.appId);
        expoId = String.valueOf(AppUtils.getApiTimeout());
        presenceEndpoint = AppUtils.getApiBaseUrl();
        presenceToken = AppUtils.getAuthHeader();

        appIdView.setText(appId);
        expoIdView.setText(expoId);
        endpointView.setText(presenceEndpoint);
        tokenView.setText(presenceToken);

        // This is the only button registered; onClick below checks for the same id, so a new
        // button has to be added in both places.
        registerClickListeners(new int[]{
                AppResources.IdRes.presence_details_beacon_logs_button
        });

        // setSupportActionBar and the casts below require the host to be an AppCompatActivity. The
        // action bar fetched afterwards is the one backed by this toolbar.
        toolbar = (Toolbar) v.findViewById(AppResources.IdRes.developer_view_presence_details_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        Drawable icon = getResources().getDrawable(AppResources.DrawableRes.ic_action_arrow_back);
        // SRC_ATOP paints the nav bar text color only over the arrow's opaque pixels, so the icon
        // keeps its shape and takes the bar's text color.
        icon.setColorFilter(getResources().getColor(AppResources.ColorRes.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(icon);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other registered view are ignored, and the callback set in onAttach is
        // used only here.
        if(v.getId() == AppResources.IdRes.presence_details_beacon_logs_button) {
            callback.onPresenceLogsRequested();
        }
    }

}
