/*
 * Stores scavenger hunt progress as boolean flags in the private "scavenger_hunt" preferences
 * file. Each read defaults to false, each write only ever sets a flag to true, and apply writes in
 * the background.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The scavenger hunt's progress: started, the codes scanned, the prize redeemed.
 */
public class GameState {

    private final SharedPreferences prefs;

    public GameState(Context context) {
        // The application context keeps the preferences from holding on to a short-lived activity.
        prefs = context.getApplicationContext().getSharedPreferences("scavenger_hunt", Context.MODE_PRIVATE);
    }

    public boolean isGameStarted() {
        return prefs.getBoolean("Started", false);
    }

    public void startGame() {
        prefs.edit().putBoolean("Started", true).apply();
    }

    /**
     * Each POI has its own key: id 42 reads "Scanned42", the same key that markScanned("42")
     * writes.
     */
    public boolean hasScanned(long poiId) {
        return prefs.getBoolean("Scanned" + poiId, false);
    }

    public void markScanned(String poiId) {
        prefs.edit().putBoolean("Scanned" + poiId, true).apply();
    }

    public boolean isRedeemed() {
        return prefs.getBoolean("Redeemed", false);
    }

    public void redeem() {
        prefs.edit().putBoolean("Redeemed", true).apply();
    }
}
