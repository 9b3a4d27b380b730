/*
 * Gives TranslationResolver the locale, plus the unresolved text, arrays and plurals of the
 * Resources object that owns it.
 */
package co.ralverio.sdk;

import android.content.res.Configuration;
import android.content.res.Resources;

interface ResourceSource {
    Configuration getConfiguration();

    String[] getSystemStringArray(int id);

    CharSequence getSystemText(int id) throws Resources.NotFoundException;

    CharSequence getSystemQuantityText(int id, int quantity) throws Resources.NotFoundException;
}
