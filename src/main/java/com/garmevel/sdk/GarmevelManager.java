package com.garmevel.sdk;

import android.app.Application;
import android.util.Log;

import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.exceptions.RecordingPermissionMissingException;
import com.garmevel.sdk.exceptions.RecordingUnavailableException;
import com.garmevel.sdk.internal.GarmevelSession;
import com.garmevel.sdk.internal.SmartListeningManager;

/**
 * Public entry point of the SDK. The state lives in GarmevelSession; status changes go out as
 * ACTION_GARMEVEL_STATUS_CHANGED.
 */
public class GarmevelManager {

    public enum GARMEVEL_STATUS {
        UNCONFIGURED, INACTIVE, LISTENING
    }

    /**
     * Without persistent listening, smart listening stops after this long without a tone.
     */
    private static final long IDLE_TIMEOUT = 5 * 60 * 1000;

    Application application;

    private GarmevelManager(Application application) {
        this.application = application;
    }

    /**
     * A null or empty token leaves the SDK unconfigured.
     */
    public static GarmevelManager getConfiguredInstance(String token, Application application) {
        GarmevelSession.getInstance().configure(token, application);

        return new GarmevelManager(application);
    }

    public void startListening() throws RecordingPermissionMissingException, InvalidConfigurationException, RecordingUnavailableException {
        GarmevelSession.getInstance().startListening();
    }

    public void setPersistentListeningEnabled(boolean enabled) {
        try {
            SmartListeningManager.getInstance(application).startTimeout(enabled ? 0 : IDLE_TIMEOUT);
        } catch (InvalidConfigurationException e) {
            Log.e("Garmevel SDK", "Persistent listening set, but the SDK is not configured.");
        }
    }
}
