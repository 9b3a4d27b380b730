package app.translation.sdk.core.exception;

/**
 * Unchecked exception for translation failures, with or without a message.
 */
public final class TranslationException extends RuntimeException {

	public TranslationException() {
		super();
	}
	
	public TranslationException(String message) {
		super(message);
	}
}
