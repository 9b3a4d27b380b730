/*
 * Checked exception carrying no message, cause or extra data.
 */
package com.garmevel.sdk.exceptions;

public class InvalidTonePayloadException extends Exception {
}
