/*
 * Looks up a key across several bundles in order and returns the first match.
 */
package com.bridania.master.util;

import android.os.Bundle;

public final class BundleHelper {

    public static <T> T getRequired(String key, Bundle... bundles) {
        Object value = getOrDefault(key, null, bundles);
        // A key stored with a null value also throws, since getOrDefault returns that stored null
        // rather than the default.
        if (value == null) {
            throw new IllegalArgumentException("Key '" + key + "' not contained in bundles.");
        }

        //noinspection unchecked
        return (T) value;
    }

    public static <T> T getOrDefault(String key, T defaultValue, Bundle... bundles) {
        Bundle bundle = null;
        // Null bundles are skipped; the first bundle containing the key wins.
        for (Bundle candidate : bundles) {
            if (candidate != null && candidate.containsKey(key)) {
                bundle = candidate;
                break;
            }
        }

        //noinspection unchecked
        return (T) (bundle != null ? bundle.get(key) : defaultValue);
    }
}
