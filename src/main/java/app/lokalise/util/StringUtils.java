/*
 * Tells whether a string is null or blank after trimming, optionally also counting the literal
 * "null" as empty.
 */
package app.lokalise.util;

public final class StringUtils {

    public static boolean isEmptyOrNullLiteral(String value, boolean targetEnvironment) {
        if (value != null)
            value = value.trim();

        return value == null || value.isEmpty() || (targetEnvironment && value.equals("null"));
    }
}
