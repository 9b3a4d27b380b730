package com.garmevel.sdk;

import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.internal.PreloadManager;

/**
 * Fetches the content of an ID tone. The result comes as ACTION_PORTAL_CONTENT_FETCHED or
 * ACTION_PORTAL_CONTENT_FETCH_FAILURE.
 */
public class GarmevelContentManager {

    private GarmevelManager manager;

    public GarmevelContentManager(GarmevelManager manager) {
        this.manager = manager;
    }

    public void fetchContentForId(long toneId) throws InvalidConfigurationException {
        PreloadManager.getInstance(manager.application).fetchContentForTone(toneId);
    }
}
