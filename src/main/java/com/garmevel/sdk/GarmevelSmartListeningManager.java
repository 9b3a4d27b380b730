/*
 * Holds the public manager only for its application, which selects the SmartListeningManager
 * instance; setEnabledOnSdk forwards the flag and lets InvalidConfigurationException reach the
 * caller.
 */
package com.garmevel.sdk;

import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.internal.SmartListeningManager;

/**
 * Lets the server's smart-listening rules start and stop listening.
 */
public class GarmevelSmartListeningManager {

    public enum PORTAL_STATUS {
        DISABLED, ENABLED, OFFLINE
    }

    private GarmevelManager manager;

    public GarmevelSmartListeningManager(GarmevelManager manager) {
        this.manager = manager;
    }

    public void setEnabledOnSdk(boolean enabled) throws InvalidConfigurationException {
        SmartListeningManager.getInstance(manager.application).setUserEnabled(enabled);
    }
}
