package com.bridania.master.push.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.GcmSettings;
import com.google.android.gms.iid.InstanceID;

/**
 * Implementation of IntentService which gets a token from Google Cloud Messaging, stores it and
 * then registers the device with the server
 */
public class RegistrationIntentService extends IntentService {
    public static final String serviceName = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(serviceName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final GcmSettings settings = AppSettings.getGcmSettings();
            final InstanceID instance = InstanceID.getInstance(this);
            final String senderId = GcmSettings.getSenderId();

            // Token requests are refused on the main thread with an IOException, caught below, so
            // no token is saved.
            String gsonToken = instance.getToken(senderId, "GCM", null);
            String intentToken = gsonToken;

            final String token = intentToken;
            // The token is saved before registerDevice, whose request reads it back through
            // GcmHelper.getToken.
            settings.setToken(token);
            GcmHelper.registerDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
