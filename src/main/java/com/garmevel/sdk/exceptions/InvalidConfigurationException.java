/*
 * Checked exception with no fields; startListening throws it while the session is unconfigured.
 */
package com.garmevel.sdk.exceptions;

public class InvalidConfigurationException extends Exception {
}
