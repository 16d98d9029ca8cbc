/*
 * Checks the JSON and value rules of ApiConnector's helper types: keyboards, chat references and
 * raw media.
 */
package org.ralrivex.tgbots.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.jupiter.api.Test;
import org.ralrivex.tgbots.sdk.ApiConnector.Button;
import org.ralrivex.tgbots.sdk.ApiConnector.Chat;
import org.ralrivex.tgbots.sdk.ApiConnector.Keyboard;
import org.ralrivex.tgbots.sdk.ApiConnector.RawMedia;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;

class ApiConnectorTest {

	@Test
	void keyboardJsonSkipsEmptyRowsAndFields() {
		// The null button and the empty row leave nothing, and the button's null callback field is
		// left out of its JSON.
		Keyboard kbd = new Keyboard(new Button("A", "a"), null).newLine().newLine();
		kbd.button(new Button("B", null, "q"), true);
		assertEquals("{\"inline_keyboard\":[[{\"text\":\"A\",\"callback_data\":\"a\"}],"
				+ "[{\"text\":\"B\",\"switch_inline_query_current_chat\":\"q\"}]]}", kbd.toJson().toString());
		// An empty keyboard gives an empty object, not an empty inline_keyboard array.
		assertEquals("{}", new Keyboard().toJson().toString());
	}

	@Test
	void chatIsAUserIdOrAChannel() {
		// A channel name gets exactly one leading at sign, whether or not it had one.
		assertEquals("@news", Chat.of("news").toString());
		assertEquals("@news", Chat.of("@news").toString());
		// Zero and a blank name give no chat.
		assertNull(Chat.of(0));
		assertNull(Chat.of(" "));
		ObjectNode node = JsonNodeFactory.instance.objectNode();
		// set writes a numeric id as a number and a channel as its text.
		Chat.of(42).set("chat_id", node);
		Chat.of("news").set("channel", node);
		assertEquals("{\"chat_id\":42,\"channel\":\"@news\"}", node.toString());
	}

	@Test
	void rawMediaIsCompleteWithBytesNamesAndAFileType() {
		RawMedia media = new RawMedia();
		media.src = new byte[] { 1 };
		media.filename = "a.png";
		media.mimeType = "image/png";
		media.type = MediaType.PHOTO;
		// Raw media counts as complete only with bytes, a filename, a non-blank MIME type and a
		// type that carries a file, which a contact does not.
		assertTrue(media.isComplete());
		media.type = MediaType.CONTACT;
		assertFalse(media.isComplete());
		media.type = MediaType.PHOTO;
		media.mimeType = " ";
		assertFalse(media.isComplete());
	}
}
