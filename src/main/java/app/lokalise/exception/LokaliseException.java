/*
 * Unchecked exception carrying only a message, so throwing methods need not declare it.
 */
package app.lokalise.exception;

public final class LokaliseException extends RuntimeException {

	public LokaliseException(String message) {
		super(message);
	}
}
