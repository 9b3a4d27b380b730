package com.bridania.master.util;

import android.app.Application;
import android.content.Context;

/**
 * Provides global access to the Application Context object.
 */
public final class AppContext {
	/**
	 * Null until setContext runs. DeviceInfo and AppProcessChecker dereference it without a check.
	 */
	public static Context sContext = null;
	public static Context context = null;

	/**
	 * Stores {@code context} as the global {@link Context} for this application.
	 * 
	 * @param context The Context to store
	 */
	public static synchronized void setContext(Application context) {
		sContext = context;
		AppContext.context = context;
	}
}
