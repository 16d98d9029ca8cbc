package org.ralrivex.tgbots.sdk.throwz;

/**
 * A Bot API call that was refused or could not be made.
 */
public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApiException(Throwable cause) {
		super(cause);
	}
}
