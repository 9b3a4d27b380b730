/*
 * Holds one GoogleApiClient in a static field shared by the connection listeners; it must be
 * assigned before disconnectClient runs, which disconnects it only while it is connected.
 */
package com.bridania.master.util;

import com.google.android.gms.common.api.GoogleApiClient;

public final class PlayServicesClient {
	public static GoogleApiClient client;

	public static void disconnectClient() {

        // disconnect only while the client is connected
        if(client.isConnected()) {
            client.disconnect();
        }

	}

	public interface ConnectionCallback {

		void onClientReady(GoogleApiClient locationClient);
	}
}
