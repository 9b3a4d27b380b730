/*
 * Displays one zoomable static map image and offers to refresh it when a newer version exists.
 * Once the view is created, the map configuration is read from the arguments and the image is
 * decoded from a cached file. If that fails, the same relative path is tried under the bundled
 * assets. The update check runs once, either when the fragment becomes visible or when its view is
 * created while already visible, and the flag recording it survives recreation through the saved
 * state. Accepting the update renders a new image behind a progress overlay and swaps it in
 * through showBitmap.
 */
package com.bridania.master.map.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.update.MapUpdater;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.theme.ThemeUtils;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.view.TouchImageView;

import java.io.File;
import java.io.InputStream;

public class BasicMapFragment extends BaseFragment {
    private static final String TAG = BasicMapFragment.class.getSimpleName();

    private TouchImageView mapImage;
    private View emptyView;
    private LinearLayout progressLayout;

    /**
     * Holds the last value passed to setUserVisibleHint, so onViewCreated can start the check if
     * visibility arrived before the view and configuration existed.
     */
    private boolean userVisible = false;
    /**
     * Set as soon as a check starts, so the prompt is offered at most once per fragment, including
     * after recreation.
     */
    private boolean hasCheckedUpdate = false;

    MapConfiguration mapConfiguration;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.map_basic_activity, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(AppResources.IdRes.map_basic_empty);
        mapImage = (TouchImageView) view.findViewById(AppResources.IdRes.map_image);
        mapImage.setMaxZoom(20f);

        mapConfiguration = (MapConfiguration) BundleHelper.getRequired("map_configuration", getArguments());

        // If the layout has no progress root, findViewById yields null and progressLayout stays
        // null; every later use checks for that.
        try {
            progressLayout = (LinearLayout) view.findViewById(AppResources.IdRes.progressRoot);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if(progressLayout != null) {
            progressLayout.setBackgroundColor(AppSettings.getInstance().getBackgroundColor());
            ((TextView) progressLayout.findViewById(AppResources.IdRes.progressText))
                     .setTextColor(ThemeUtils.getTextColor(getActivity()));
        }

        // Restored before the visibility check below, so a recreated fragment does not prompt a
        // second time.
        if(savedInstanceState != null) {
            hasCheckedUpdate = savedInstanceState.getBoolean(HAS_CHECKED_UPDATE);
        }

        // Covers a fragment that became visible before its view existed; setUserVisibleHint
        // skipped the check then because mapConfiguration was still null.
        if(userVisible && !hasCheckedUpdate) {
            showUpdatePrompt();
        }

        String localKey = mapConfiguration.localKey;

        // A null, empty or literal "null" local key loads no image and leaves the views as
        // inflated.
        if(localKey != null && !TextUtils.isEmpty(localKey) && !localKey.equalsIgnoreCase("null")) {
            // cached map image: <cache>/maps/<event id>/<update key>/<local key>/<tiles folder>
            File tmpFile = new File(getActivity().getApplicationContext().getCacheDir() + File.separator +
                    "maps" + File.separator +
                    AppSettings.getAppConfig().getAppId() + File.separator +
                    mapConfiguration.updateKey + File.separator +
                    localKey + File.separator +
                    mapConfiguration.tilesFolder);
            // decodeFile returns null when the cached file is absent or cannot be decoded, which
            // triggers the asset fallback.
            Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());

            if(bitmap == null) {
                bitmap = loadBitmapFromAssets(localKey);
            }

            if(bitmap != null) {
                showBitmap(bitmap);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;

        if(isVisibleToUser && (mapConfiguration != null) && !hasCheckedUpdate) {
            showUpdatePrompt();
        }
    }



    /**
     * Clears the old drawable first, then shows the bitmap and hides the empty view, or for null
     * shows the empty view instead. Views are looked up through getView, so this must only run
     * while the fragment has a view.
     */
    public final void showBitmap(Bitmap bitmap) {
        mapImage.setImageDrawable(null);

        if (bitmap != null) {
            mapImage.setImageBitmap(bitmap);
            getView().findViewById(AppResources.IdRes.map_basic_empty).setVisibility(View.GONE);
            getView().findViewById(AppResources.IdRes.map_image).setVisibility(View.VISIBLE);
            mapImage.invalidateDrawable(mapImage.getDrawable());
        } else {
            getView().findViewById(AppResources.IdRes.map_basic_empty).setVisibility(View.VISIBLE);
            getView().findViewById(AppResources.IdRes.map_image).setVisibility(View.GONE);
        }
    }

    /**
     * The flag is set before the asynchronous check, so a visibility change that arrives while it
     * is pending does not start a second check. The dialog appears only when an update is needed
     * and the fragment is still attached. Cancel just dismisses it, and the flag stays set.
     */
    private void showUpdatePrompt() {
        hasCheckedUpdate = true;
        MapUpdater.checkForMapUpdate(mapConfiguration, new MapUpdater.UpdateCallback() {
            @Override
            public void onUpdateResult(final boolean needed) {
                if(needed && (getActivity() != null)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(getString(AppResources.StringRes.map_update_title));
                    builder.setMessage(AppResources.StringRes.map_update_message);
                    builder.setPositiveButton(getString(AppResources.StringRes.settings_update_btn_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress overlay stays visible from here until onBitmapReady
                            // hides it and passes the rendered bitmap to showBitmap.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(progressLayout != null) {
                                        progressLayout.setVisibility(View.VISIBLE);
                                    }

                                    MapUpdater.renderMapThumbnail(getActivity(),
                                            getActivity().getWindowManager().getDefaultDisplay(),
                                            mapConfiguration, new MapUpdater.BitmapListener() {
                                                @Override
                                                public void onBitmapReady(Bitmap bitmap) {
                                                    if(progressLayout != null) {
                                                        progressLayout.setVisibility(View.GONE);
                                                    }
                                                    showBitmap(bitmap);
                                                }
                                            });
                                }
                            });
                        }
                    });

                    builder.setNegativeButton(getString(AppResources.StringRes.general_cancel), null);

                    builder.show();
                }
            }
        });
    }

    /**
     * Loads bitmap from assets
     *
     * @param assetKey the asset key
     * @return a Bitmap or null
     */
    private Bitmap loadBitmapFromAssets(String assetKey) {
        // An inSampleSize of 2 halves both dimensions, so a 4000x3000 asset decodes as 2000x1500,
        // a quarter of the pixels. Any failure, such as a missing asset, is printed and null is
        // returned.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap bitmap = null;

        try {
            int eventId = AppSettings.getAppConfig().getAppId();

            String path = "maps" + File.separator +
                    eventId + File.separator +
                    mapConfiguration.updateKey + File.separator +
                    assetKey + File.separator +
                    mapConfiguration.tilesFolder;

            InputStream inputStream = getActivity().getAssets().open(path);

            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }



    /**
     * Bundle key under which hasCheckedUpdate is saved and restored.
     */
    private static final String HAS_CHECKED_UPDATE = "has_checked_update";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HAS_CHECKED_UPDATE, hasCheckedUpdate);
    }
}
