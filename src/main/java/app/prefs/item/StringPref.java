/*
 * String preference whose get() first picks a fallback: the supplier's result, or else the
 * default. It then resolves that fallback: a stored value wins over it, an optional transform is
 * applied, and a value outside a non-empty allowed list reverts to the fallback. set(null) removes
 * the key, so later reads return the fallback.
 */
package app.prefs.item;

import android.content.SharedPreferences;

import app.prefs.PreferenceStore;

import java.util.Arrays;

public final class StringPref {
    /**
     * Both transforms use the default locale and pass null through unchanged.
     */
    public static StringTransform upperCase = s -> s != null ? s.toUpperCase() : s;
    public static StringTransform lowerCase = s -> s != null ? s.toLowerCase() : s;
    
    private String key;
    PreferenceStore store;
    private String defaultValue = null;
    private String[] allowedValues;
    private StringSupplier supplier;
    private StringTransform transform;

    public StringPref(PreferenceStore store, String key, String defaultValue) {
        this(store, key);
        this.defaultValue = defaultValue;
    }

    private StringPref(PreferenceStore store, String key) {
        this.key = key;
        this.store = store;
    }

    public String get() {
        String returnValue = defaultValue;
        if (supplier != null) {
            try {
                returnValue = supplier.get();
            } catch (Exception ignored) {
                // ignore
            }
        }
        // The supplier only provides the fallback; a value stored under key still takes
        // precedence.
        return resolve(returnValue);
    }

    private String resolve(String fallback) {
        String returnValue = store.getString(key, fallback);

        if (transform != null) {
            try {
                // If the transform throws, the stored value is kept untransformed.
                returnValue = transform.apply(returnValue);
            } catch (Exception e) {
                // do nothing
            }
        }

        // The check runs on the transformed value. Stored "prod" with upperCase becomes "PROD",
        // and an allowed list holding only "prod" then replaces it with the untransformed
        // fallback.
        if (allowedValues != null && allowedValues.length > 0 && !Arrays.asList(allowedValues).contains(returnValue)) {
            // if allowed values have been provided, then validate the actual value
            returnValue = fallback;
        }

        return returnValue;
    }

    public void set(String value) {
        SharedPreferences.Editor editor = store.getEditor();
        if (value == null) {
            editor.remove(key).commit();
        } else {
            editor.putString(key, value).commit();
        }
    }

    @FunctionalInterface
    public interface StringSupplier {
        String get();
    }

    @FunctionalInterface
    public interface StringTransform {
        String apply(String value);
    }
}
