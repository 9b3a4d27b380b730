/*
 * Single on/off check shared by contracts such as EndpointProvider.
 */
package app.net.contract;

public interface Toggle {
    boolean isEnabled();
}
