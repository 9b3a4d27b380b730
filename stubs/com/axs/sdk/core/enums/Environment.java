// Stand-in for the AXS ticketing SDK's Environment (ticketing service): the server set the SDK talks to.
package com.axs.sdk.core.enums;

public enum Environment {
    PRODUCTION
}
