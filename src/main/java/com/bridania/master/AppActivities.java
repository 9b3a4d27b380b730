package com.bridania.master;

import android.content.Context;

import com.bridania.master.lineup.stage.StageActivity;

/**
 * The stage screen class this app opens.
 */
public class AppActivities {

    public static Class<?> getStageActivityClass(Context context) {
        return StageActivity.class;
    }
}
