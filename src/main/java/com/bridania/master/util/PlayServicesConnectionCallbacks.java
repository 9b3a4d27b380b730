/*
 * On connection, hands the shared static client to the caller's callback and then disconnects it,
 * so any work that needs the connection must finish inside onClientReady.
 */
package com.bridania.master.util;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

public final class PlayServicesConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final PlayServicesClient.ConnectionCallback callback;
    final boolean shouldDisconnect;

    public PlayServicesConnectionCallbacks(PlayServicesClient.ConnectionCallback callback) {
        this.callback = callback;
        this.shouldDisconnect = true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        this.callback.onClientReady(PlayServicesClient.client);
        if (this.shouldDisconnect) {
            PlayServicesClient.disconnectClient();
        }
    }

    /**
     * A suspended connection is ignored and the callback is not called.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }
}
