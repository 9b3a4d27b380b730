/*
 * Supplies a map of header names to values for outgoing requests.
 */
package app.net.contract;

import java.util.Map;

public interface HeaderProvider {
    Map<String, String> getHeaders();
}
