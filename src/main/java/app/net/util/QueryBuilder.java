/*
 * Flattens a JsonObject tree into a URL-encoded query string using bracket keys. toQueryString
 * starts appendObject with an empty key. appendObject and appendArray call each other for nested
 * containers, building the key path as they go and passing a first flag that decides whether a
 * pair is preceded by "&". For {a:1, b:{c:2}, d:[3,{e:4}]} the result is
 * a=1&b%5Bc%5D=2&d%5B%5D=3&d%5B1%5D%5Be%5D=4.
 */
package app.net.util;

import app.lokalise.util.StringUtils;
import app.net.request.json.JsonArray;
import app.net.request.json.JsonObject;

import java.net.URLEncoder;

public final class QueryBuilder {
    /**
     * Scalar elements share the key name[], while nested containers get name[index], as in d[] and
     * d[1][e] from the example above.
     */
    private static String appendArray(final JsonArray array, String key, int prevLevel, boolean first) {
        StringBuilder sb = new StringBuilder();

        if (array != null) {
            for (int index = 0, size = array.size(); index < size; index++) {
                Object currKey = array.get(index);
                if (currKey instanceof JsonObject) {
                    String nextKey = key + "[" + index + "]";
                    // The callee's first flag is its own local copy, so the caller clears its flag
                    // only when the nested call produced text that
                    // StringUtils.isEmptyOrNullLiteral does not reject.
                    String translation = appendObject((JsonObject) currKey, nextKey, prevLevel + 1, first);
                    if (!StringUtils.isEmptyOrNullLiteral(translation, true)) {
                        sb.append(translation);
                        first = false;
                    }
                } else if (currKey instanceof JsonArray) {
                    String newKey = key + "[" + index + "]";
                    String translation = appendArray((JsonArray) currKey, newKey, prevLevel + 1, first);
                    if (!StringUtils.isEmptyOrNullLiteral(translation, true)) {
                        sb.append(translation);
                        first = false;
                    }
                } else {
                    String currKeyName = key + "[]";
                    if (!first) {
                        sb.append("&");
                    }

                    try {
                        sb.append(URLEncoder.encode(currKeyName, "UTF-8")).append("=");
                        // A null element makes toString throw inside the try, leaving name[]= with
                        // no value after it.
                        sb.append(URLEncoder.encode(currKey.toString(), "UTF-8"));
                    } catch (Exception e) {
                        // do nothing
                    }

                    first = false;
                }
            }
        }

        return sb.toString();
    }

    public static String toQueryString(final JsonObject object) {
        return appendObject(object, "", 0, true);
    }

    private static String appendObject(final JsonObject object, String key, int prevLevel, boolean first) {
        StringBuilder sb = new StringBuilder();

        if (object != null) {
            // Iterates by ArrayMap index, so pairs come out in the map's internal order, which
            // follows key hashes rather than insertion order.
            for (int index = 0, size = object.size(); index < size; index++) {
                String currKeyName;
                // At the top level key is empty, so names are used bare; deeper levels wrap each
                // name in brackets after the parent path.
                if (!StringUtils.isEmptyOrNullLiteral(key, true)) {
                    currKeyName = key + "[" + object.keyAt(index) + "]";
                } else {
                    currKeyName = object.keyAt(index);
                }

                Object value = object.valueAt(index);
                if (value instanceof JsonObject) {
                    String translation = appendObject((JsonObject) value, currKeyName, prevLevel + 1, first);
                    if (!StringUtils.isEmptyOrNullLiteral(translation, true)) {
                        sb.append(translation);
                        first = false;
                    }
                } else if (value instanceof JsonArray) {
                    String translation = appendArray((JsonArray) value, currKeyName, prevLevel + 1, first);
                    if (!StringUtils.isEmptyOrNullLiteral(translation, true)) {
                        sb.append(translation);
                        first = false;
                    }
                } else {
                    if (!first) {
                        sb.append("&");
                    }

                    try {
                        // URLEncoder turns the brackets into %5B and %5D and spaces into +; a null
                        // value leaves key= with nothing after it.
                        sb.append(URLEncoder.encode(currKeyName, "UTF-8")).append("=");
                        sb.append(URLEncoder.encode(value.toString(), "UTF-8"));
                    } catch (Exception e) {
                        // do nothing
                    }

                    first = false;
                }
            }
        }
        return sb.toString();
    }
}
