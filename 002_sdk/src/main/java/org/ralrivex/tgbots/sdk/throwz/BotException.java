package org.ralrivex.tgbots.sdk.throwz;

/**
 * A bot that could not be made or could not handle an event.
 */
public class BotException extends Exception {

	public BotException(String message) {
		super(message);
	}

	public BotException(Throwable cause) {
		super(cause);
	}
}
