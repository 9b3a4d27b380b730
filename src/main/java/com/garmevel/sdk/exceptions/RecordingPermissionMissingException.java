/*
 * Checked exception; startListening throws it when RECORD_AUDIO is not granted.
 */
package com.garmevel.sdk.exceptions;

public class RecordingPermissionMissingException extends Exception {
}
