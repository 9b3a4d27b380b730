package com.bridania.master.util;

public final class PlayServicesClient {
	/**
	 * Shared by both callbacks; it must be assigned before disconnectClient runs.
	 */
	public static com.google.android.gms.common.api.f client;

	public static void disconnectClient() {

        // disconnect only while the client is connected
        if(client.d()) {
            client.c();
        }

	}

	public interface ConnectionCallback {

		void onClientReady(com.google.android.gms.common.api.f locationClient);
	}
}
