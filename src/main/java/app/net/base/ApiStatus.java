/*
 * Holds an API status; a statusCode of -1 is the unset marker that hasStatus() checks.
 */
package app.net.base;

public final class ApiStatus {
    public String message;
    public String detail;
    public int statusCode = -1;
    public int errorCode;

    public boolean hasStatus() {
        return statusCode != -1;
    }
}
