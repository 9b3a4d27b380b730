/*
 * On a failed connection, disconnects the shared static client if it still reports being
 * connected, without reading the ConnectionResult.
 */
package com.bridania.master.util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class PlayServicesFailureListener implements GoogleApiClient.OnConnectionFailedListener {
    final PlayServicesClient.ConnectionCallback callback;
    final boolean shouldDisconnect;

    public PlayServicesFailureListener(PlayServicesClient.ConnectionCallback callback) {
        this.callback = callback;
        // Always true, so every call to onConnectionFailed below disconnects the shared client.
        this.shouldDisconnect = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // disconnectClient checks isConnected itself, so no disconnect happens when the client
        // never connected.
        if (this.shouldDisconnect) {
            PlayServicesClient.disconnectClient();
        }
    }

}
