package com.bridania.master.util;

import android.os.Bundle;

public final class PlayServicesClient$2 implements com.google.android.gms.common.api.f.b_2 {
    final PlayServicesClient.ConnectionCallback callback;
    final boolean shouldDisconnect;

    public PlayServicesClient$2(PlayServicesClient.ConnectionCallback callback) {
        this.callback = callback;
        this.shouldDisconnect = true;
    }

    @Override
    public void a(Bundle bundle) {
        // The callback runs before the disconnect, so it must finish using the client before
        // returning. shouldDisconnect is always true.
        this.callback.onClientReady(PlayServicesClient.client);
        if (this.shouldDisconnect) {
            PlayServicesClient.disconnectClient();
        }
    }

    @Override
    public void a(int i) {
    }
}
