/*
 * Checked exception; thrown when the microphone recorder fails to initialise or start.
 */
package com.garmevel.sdk.exceptions;

public class RecordingUnavailableException extends Exception {
}
