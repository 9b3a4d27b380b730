package com.bridania.master.proximity.framework;

import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.util.AppContext;

/**
 * Starts the proximity service when a screen opens in an app that has the proximity framework.
 */
public class ProximityFramework {

    public static void start() {
        ProximityManager.init(AppContext.context);
    }
}
