/*
 * Finishes a deep-link push once FestApiClient's fetchModel reports back. It first restores the
 * app id that GCMIntentService switched away from before the fetch, then posts the notification,
 * marking it by whether a model arrived.
 */
package com.bridania.master.push.gcm;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.Persistable;
import com.bridania.master.deeplink.DeepLinkData;
import com.bridania.master.model.PushTag;
import com.bridania.master.config.GlobalConfig;

final class DeviceRegistrationCallback implements FestApiClient.ModelCallback {
    private final GCMIntentService service;
    private final GlobalConfig settings;
    private final int previousState;
    private final String userId;
    private final String message;
    private final DeepLinkData deepLink;
    private final PushTag pushTag;

    @Override
    public final void onModel(Persistable model) {
        // Undoes the setCurrentAppId(newAppId) done before fetchModel, so the earlier app id is
        // current again before the notification is built.
        settings.setCurrentAppId(previousState);
        service.postNotification(
                userId,
                message,
                deepLink.uri.toString(),
                model != null,
                0L,
                0L,
                pushTag
        );
    }

    DeviceRegistrationCallback(GCMIntentService service, GlobalConfig settings, int previousState, String userId, String message, DeepLinkData deepLink) {
        this.service = service;
        this.settings = settings;
        this.previousState = previousState;
        this.userId = userId;
        this.message = message;
        this.deepLink = deepLink;
        // Copied at construction because the service's pushTag field is overwritten by the next
        // incoming message.
        this.pushTag = service.pushTag;
    }
}
