package com.bridania.master.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks whether there are running app processes with a certain importance
 */
public final class AppProcessChecker {

	/**
	 * Requests all of the running app processes and iterates through them comparing their package and importance with the package name of
	 * the app and the importance requested.
	 * 
	 * @param importance The importance to check for
	 * @return Whether the app is of the desired importance
	 */
	public static boolean isAppAtImportance(int importance) {
		// AppContext.setContext must have run first, since sContext is used directly.
		String packageName = AppContext.sContext.getPackageName();

		ActivityManager manager = (ActivityManager) AppContext.sContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processesInfo = manager.getRunningAppProcesses();

		// Packages from every process at exactly the requested importance are merged, so a match
		// in any one of them is enough.
		Set<String> packages = new HashSet<String>();
		for (ActivityManager.RunningAppProcessInfo processInfo : processesInfo) {
			if (processInfo.importance == importance) {
				packages.addAll(Arrays.asList(processInfo.pkgList));
			}
		}

		return containsPackage(packages.toArray(new String[packages.size()]), packageName);
	}

	/**
	 * Checks a set of package names against one of the package name.
	 * 
	 * @param packgaeNames The list of packages to check
	 * @param packageName The name of the package to check against
	 * @return Whether {@code packageName} is contained within {@code packageNames}
	 */
	private static boolean containsPackage(String[] packgaeNames, String packageName) {
		boolean contains = false;
		// A null or empty array gives false.
		if (packgaeNames != null) {
			for (String s : packgaeNames) {
				if (s.equals(packageName)) {
					contains = true;
					break;
				}
			}
		}
		return contains;
	}

}
