package com.bridania.master.radio;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.settings.AppSettings;

/**
 * The festival radio (TuneIn mode): plays the stream the app's settings name, under the
 * festival's name.
 */
public class RadioActivity extends AudioPlayerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.nav_radio);

        final String streamUrl = AppSettings.getAppConfig().getRadioStreamUrl();
        if (streamUrl == null) {
            nowPlayingText.setText(R.string.empty_list);
        } else {
            play(streamUrl, AppSettings.getAppConfig().getAppName());
        }
    }
}
