/*
 * Gson model of the application settings reply; fields mirror the JSON below and keep Java
 * defaults, false or 0, when a key is absent.
 */
package com.garmevel.sdk.internal.models;

/**
 * {"data":{"apps":[{"cacheOnWifiOnly":false,"cacheRefreshRate":12,"smartListeningEnabled":true}]}}
 */
public class ApplicationResponse {
    public Data data;

    public static class Data {
        public Apps[] apps;

        public static class Apps {
            public boolean cacheOnWifiOnly;

            /**
             * Hours between preload refreshes.
             */
            public long cacheRefreshRate;
            public boolean smartListeningEnabled;
        }
    }
}
