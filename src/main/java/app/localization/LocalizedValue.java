/*
 * Turns one stored translation string into display text based on its type. Type 0 fills text, type
 * 1 parses a JSON array into texts, and type 2 parses a JSON object into textMap. Each string is
 * parsed from HTML. At most one of the three fields is filled; the others stay null.
 */
package app.localization;

import android.text.Html;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocalizedValue {

    /**
     * Plain text value
     */
    public CharSequence text = null;
    /**
     * Values parsed from a JSON array
     */
    public CharSequence[] texts = null;
    /**
     * Values parsed from a JSON object, by their keys
     */
    public Map<String, CharSequence> textMap = null;

    private int type;

    public LocalizedValue(int type, String value) {
        this.type = type;
        // Any type other than 0, 1 or 2 leaves all three fields null.
        switch (type) {
            case 0: {
                // The markup becomes styled text, so "<b>Hi</b>" yields a bold "Hi".
                text = Html.fromHtml(value);
                break;
            }
            case 1: {
                try {
                    JSONArray array = new JSONArray(value);
                    texts = new CharSequence[array.length()];
                    for (int i = 0; i < texts.length; i++) {
                        texts[i] = Html.fromHtml(array.getString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case 2: {
                try {
                    JSONObject object = new JSONObject(value);
                    Iterator<String> iterator = object.keys();

                    // The map is sized to the key count, but a HashMap does not keep the JSON key
                    // order.
                    textMap = new HashMap<>(object.length());
                    String currentKey;

                    while (iterator.hasNext()) {
                        currentKey = iterator.next();
                        textMap.put(currentKey, Html.fromHtml(object.getString(currentKey)));
                    }
                } catch (Exception e) {
                    // As with the array case, a parse failure is only printed; textMap may then be
                    // null or partly filled.
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
