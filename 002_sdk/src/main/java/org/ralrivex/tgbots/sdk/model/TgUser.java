package org.ralrivex.tgbots.sdk.model;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.helpers.Digits;

/**
 * The sender of a message or a button press, read from the update's "from" object.
 */
public class TgUser {
	public final long id;
	public final String firstName;
	public final String lastName;
	public final String username;

	public TgUser(JsonNode from) {
		id = Digits.getLong(TgMedia.ifhas(from, "id"));
		firstName = TgMedia.ifhas(from, "first_name");
		lastName = TgMedia.ifhas(from, "last_name");
		username = TgMedia.ifhas(from, "username");
	}
}
