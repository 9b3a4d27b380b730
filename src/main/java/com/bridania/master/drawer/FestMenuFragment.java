/*
 * Inflates the festival menu layout. Once the view exists, it loads the festival logo URL from app
 * config into the logo image, with the bundled festival_logo drawable as the placeholder.
 */
package com.bridania.master.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.ImageLoader;

public class FestMenuFragment extends Fragment {

    public FestMenuFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fest_menu_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image view only exists after onCreateView has returned, so the lookup and image load
        // happen here rather than during inflation.
        final ImageView logoImageView = (ImageView) view.findViewById(R.id.festival_logo);
        final String logoUrl = AppSettings.getAppConfig().getFestivalLogoUrl();
        ImageLoader.loadImageWithPlaceholder(getContext(), logoUrl, logoImageView, R.drawable.festival_logo);
    }

}
