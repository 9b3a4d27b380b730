// Stand-in for AltBeacon's BeaconManager (Bluetooth beacons are a device these machines lack).
package org.altbeacon.beacon;

import android.content.Context;

public class BeaconManager {

    private static BeaconManager instance;
    private boolean regionStatePersistenceEnabled = true;

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public void setRegionStatePeristenceEnabled(boolean enabled) {
        regionStatePersistenceEnabled = enabled;
    }
}
