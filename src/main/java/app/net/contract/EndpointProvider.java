/*
 * Supplies a base URL for requests and, through Toggle, whether the endpoint is enabled.
 */
package app.net.contract;

public interface EndpointProvider extends Toggle {
    String getBaseUrl();
}
