package com.bridania.master.push.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.GcmSettings;

import java.io.IOException;
import java.security.KeyPair;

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
            final com.google.android.gms.iid.a_2 instance = com.google.android.gms.iid.a_2.c(this);
            final String senderId = GcmSettings.getSenderId();

            // Token requests are refused on the main thread. The IOException is caught below, so
            // no token is saved.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw new IOException("MAIN_THREAD");
            }

            boolean shouldGetToken = true;

            String appVersion = com.google.android.gms.iid.a_2.a.a("appVersion");
            if (appVersion != null && appVersion.equals(com.google.android.gms.iid.a_2.f)) {
                String lastToken = com.google.android.gms.iid.a_2.a.a("lastToken");
                if (lastToken == null) {
                    shouldGetToken = true;
                } else {
                    // 604800 seconds is 7 days (7 × 24 × 3600). A lastToken value within that
                    // window skips the request and looks up the stored token instead.
                    if ((System.currentTimeMillis() / 1000) - Long.parseLong(lastToken) <= 604800L) {
                        shouldGetToken = false;
                    }
                }
            }

            // A null result from the lookup falls through to a fresh request.
            String gsonToken = shouldGetToken ? null : com.google.android.gms.iid.a_2.a.a(instance.d, senderId, "GCM");
            if (gsonToken == null) {
                Bundle bundle = new Bundle();
                boolean shouldStore = bundle.getString("ttl") == null;
                if ("jwt".equals(bundle.getString("type"))) {
                    shouldStore = false;
                }

                bundle.putString("scope", "GCM");
                bundle.putString("sender", senderId);
                String subtype;
                // subtype falls back to the sender id when instance.d is empty.
                if ("".equals(instance.d)) {
                    subtype = senderId;
                } else {
                    subtype = instance.d;
                }
                if (!bundle.containsKey("legacy.register")) {
                    bundle.putString("subscription", senderId);
                    bundle.putString("subtype", subtype);
                    bundle.putString("X-subscription", senderId);
                    bundle.putString("X-subtype", subtype);
                }

                com.google.android.gms.iid.l s = com.google.android.gms.iid.a_2.b;
                if (instance.c == null) {
                    instance.c = com.google.android.gms.iid.a_2.a.d(instance.d);
                }
                // Checked a second time because the first assignment can still leave instance.c
                // null.
                if (instance.c == null) {
                    instance.e = System.currentTimeMillis();
                    instance.c = com.google.android.gms.iid.a_2.a.a(instance.d, instance.e);
                }
                KeyPair keyPair = instance.c;

                Intent response = s.a(bundle, keyPair);
                // Retry once if the response carries a messenger
                if (response != null && response.hasExtra("google.messenger")) {
                    response = s.a(bundle, keyPair);
                    // A second response carrying a messenger is treated as no token.
                    if (response != null && response.hasExtra("google.messenger")) {
                        response = null;
                    }
                }
                gsonToken = com.google.android.gms.iid.l.a(response);
                // The token is persisted only when shouldStore holds.
                if (gsonToken != null && shouldStore) {
                    com.google.android.gms.iid.a_2.a.a(instance.d, senderId, "GCM", gsonToken, com.google.android.gms.iid.a_2.f);
                }
            }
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
