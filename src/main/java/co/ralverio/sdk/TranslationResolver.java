/*
 * Answers each text lookup by asking the shared store's translations for the id and a lookup type.
 * When nothing is found, it uses the ResourceSource's getSystem methods. The String and formatted
 * variants build on getText and getQuantityText, and they format with the locale from the source's
 * configuration. Plurals are matched in the store by a category key taken from a placeholder
 * plural, with other as the second choice.
 */
package co.ralverio.sdk;

import android.content.Context;
import android.content.res.Resources;

import app.localization.LocalizedValue;

import java.util.Locale;
import java.util.Map;

/**
 * Looks up text first in LokaliseSDK and falls back to the ResourceSource's system methods.
 * Lookup types are 0 for text, 1 for string arrays and 2 for plurals.
 */
public final class TranslationResolver {
    Context context;
    ResourceSource source;
    LokaliseSDK store;

    public TranslationResolver(Context context, ResourceSource source) {
        this.context = context;
        this.source = source;
        this.store = LokaliseSDK.getInstance(context);
    }

    public final String getString(int id) throws Resources.NotFoundException {
        // If getText returns a null text, toString throws NullPointerException here.
        return getText(id).toString();
    }

    public final String getString(int id, Object... formatArgs) throws Resources.NotFoundException {
        String raw = getString(id);
        // Example: a raw value of "%d items" with the argument 3 gives "3 items", with digits
        // written by this locale's rules.
        Locale locale = source.getConfiguration().locale;

        return String.format(locale, raw, formatArgs);
    }

    public final CharSequence getText(int id) throws Resources.NotFoundException {
        // lookup types: 0 = text, 1 = string array, 2 = plurals
        LocalizedValue localized = this.store.getTranslations().lookup(id, 0);

        // A found value is returned as it is, even when its text is null; only a missing value
        // falls back, and that fallback may throw NotFoundException.
        return localized != null ? localized.text : source.getSystemText(id);
    }

    public final CharSequence getTextOrDefault(int id, CharSequence def) {
        try {
            CharSequence result = getText(id);
            return result != null ? result : def;
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }

    public final String getQuantityString(int id, int quantity) throws Resources.NotFoundException {
        return getQuantityText(id, quantity).toString();
    }

    public final String getQuantityString(int id, int quantity, Object... formatArgs) throws Resources.NotFoundException {
        return String.format(source.getConfiguration().locale, getQuantityString(id, quantity), formatArgs);
    }

    public final CharSequence getQuantityText(int id, int quantity) throws Resources.NotFoundException {
        // the placeholder plural yields the plural category key for this quantity
        String key = source.getSystemQuantityText(R.plurals.lokalise_placeholder_plural, quantity).toString();
        // The system form is fetched before the store is checked, even when the store overrides
        // it, so an id missing from the system resources throws here first.
        CharSequence result = source.getSystemQuantityText(id, quantity);

        LocalizedValue localized = this.store.getTranslations().lookup(id, 2);

        if (localized != null) {
            Map<String, CharSequence> textMap = localized.textMap;
            // Example: with no entry for the key but one for other, the store's other form is
            // used; with neither, the system form from above is kept.
            if (textMap.containsKey(key)) {
                result = textMap.get(key);
            } else if (textMap.containsKey("other")) {
                result = textMap.get("other");
            }
        }

        return result;
    }

    public final String[] getStringArray(int id) throws Resources.NotFoundException {
        String[] result;
        LocalizedValue localized = this.store.getTranslations().lookup(id, 1);
        if (localized != null) {
            CharSequence[] texts = localized.texts;
            // Each entry is turned into a String. A stored empty array gives an empty result, not
            // the system array.
            result = new String[texts.length];

            for (int i = 0; i < texts.length; i++) {
                result[i] = texts[i].toString();
            }
        } else {
            result = source.getSystemStringArray(id);
        }

        return result;
    }
}
