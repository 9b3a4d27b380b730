/*
 * Reads an error code and an optional override message from a JSON error body, returning -1 or
 * null when the text isn't JSON or lacks the expected fields.
 */
package app.lokalise.util;

import org.json.JSONObject;

public final class ErrorParser {

    /**
     * Accepts {"error":{"code":N}}, {"error":N} or {"errorCode":N}; e.g. {"error":{"code":5}}
     * gives 5. Any parse failure, including a non-integer code, leaves -1.
     */
    public static int getErrorCode(String message) {
        int errCode = -1;
        try {
            final JSONObject json = new JSONObject(message);

            if (json.has("error")) {
                final JSONObject subObj = json.optJSONObject("error");
                if (subObj != null) {
                    errCode = subObj.getInt("code");
                }
                else {
                    errCode = json.getInt("error");
                }
            }
            else if (json.has("errorCode")) {
                errCode = json.getInt("errorCode");
            }
        }
        catch (Exception ignored) { }

        return errCode;
    }

    /**
     * A message comes back only when "error" is an object whose "override" is true; a missing
     * "override" key throws inside the try and yields null.
     */
    public static String getErrorMessage(String message) {
        String errMessage = null;
        try {
            final JSONObject json = new JSONObject(message);
            if (json.has("error")) {
                final JSONObject subObj = json.optJSONObject("error");
                if (subObj != null && subObj.getBoolean("override")) {
                    errMessage = subObj.getString("message");
                }
            }
        }
        catch (Exception ignored) { }

        return errMessage;
    }
}
