/*
 * Runs the started nursery end to end through its bots. Updates posted as a user reach the TestBot
 * handlers, ApiConnector calls change the chats kept by the Bot API server, and a bot's depot
 * opens a database and runs scheduled tasks. Each test reads its bot's events from TestBot's
 * queues. The Service class, loaded on first use, starts everything once for all the tests.
 */
package org.ralrivex.tgbots.nursery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.junit.jupiter.api.Test;
import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.fairhttp.service.tools.Json;
import org.ralrivex.tgbots.nursery.service.JarManager.BotJarFile;
import org.ralrivex.tgbots.nursery.service.Nursery;
import org.ralrivex.tgbots.sdk.ApiConnector;
import org.ralrivex.tgbots.sdk.ApiConnector.Button;
import org.ralrivex.tgbots.sdk.ApiConnector.Keyboard;
import org.ralrivex.tgbots.sdk.ApiConnector.MediaMessage;
import org.ralrivex.tgbots.sdk.ApiConnector.RawMedia;
import org.ralrivex.tgbots.sdk.ApiConnector.ReactionMessage;
import org.ralrivex.tgbots.sdk.ApiConnector.TextMessage;
import org.ralrivex.tgbots.sdk.BotsDepot;
import org.ralrivex.tgbots.sdk.DbConnector;
import org.ralrivex.tgbots.sdk.NBDbDataSource;
import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.TgUser;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;
import org.ralrivex.tgbots.sdk.model.media.TgContact;
import org.ralrivex.tgbots.sdk.model.media.TgDocument;
import org.ralrivex.tgbots.sdk.model.media.TgPhoto;
import org.ralrivex.tgbots.sdk.throwz.ApiException;

class BotFlowTest {

	/**
	 * MyBatis mapper registered on the bot's own database in the depot test; the table is made
	 * only if it is missing.
	 */
	public interface Notes {
		@Update("create table if not exists bot_notes (note text)")
		void create();

		@Insert("insert into bot_notes (note) values (#{note})")
		void add(String note);

		@Select("select count(*) from bot_notes where note = #{note}")
		int count(String note);
	}

	/**
	 * Waits up to five seconds for the next event of the bot that was stored before the start, or
	 * gives null.
	 */
	private static List<Object> next() throws InterruptedException {
		return TestBot.next("stored", 5000);
	}

	@Test
	void updatesReachTheStoredBotsHandlersThroughTheWebhookSetAtStart() throws Exception {
		// The update is written with single quotes, which fromUser turns into double quotes before
		// posting.
		Service.fromUser(Service.STORED, "{'message':{'from':{'id':42,'first_name':'Ann'},'text':'/start'}}");
		List<Object> event = next();
		// An event is a list of kind, message or query id, text, user and raw message, in the
		// order TestBot's handlers add them.
		assertEquals(List.of("command", "/start", 42L), List.of(event.get(0), event.get(2), ((TgUser) event.get(3)).id));
		assertEquals("Ann", ((TgUser) event.get(3)).firstName);
		// The id passed to the handler must equal the message_id of the message node passed with
		// it.
		assertEquals(event.get(1), ((JsonNode) event.get(4)).get("message_id").asLong());
		Service.fromUser(Service.STORED, "{'message':{'from':{'id':42},'text':'hi'}}");
		event = next();
		assertEquals(List.of("text", "hi"), List.of(event.get(0), event.get(2)));
		// The query id arrives as the text '9' and must reach the handler as the long 9.
		Service.fromUser(Service.STORED, "{'callback_query':{'id':'9','from':{'id':42},'data':'yes','message':{'message_id':1,'chat':{'id':42}}}}");
		event = next();
		assertEquals(List.of("callback", 9L, "yes", 1L), List.of(event.get(0), event.get(1), event.get(2), ((JsonNode) event.get(4)).get("message_id").asLong()));
		// Each media type is sent under its own parameter name, with one body holding the fields
		// any type may read; a photo must be an array of sizes.
		for (MediaType type : MediaType.values()) {
			String media = "{'file_id':'f','phone_number':'1','latitude':1.5,'location':{'latitude':1.5}}";
			Service.fromUser(Service.STORED, "{'message':{'from':{'id':42},'caption':'c','" + type.getParamName() + "':"
					+ (type == MediaType.PHOTO ? "[" + media + "]" : media) + "}}");
			// Index 2 of a media event holds the parsed media.
			TgMedia got = (TgMedia) next().get(2);
			assertEquals(List.of(type, "c"), List.of(got.type, got.caption));
		}
	}

	@Test
	void apiConnectorCallsReachTheBotApi() throws Exception {
		// This bot is not stored, so nothing started it at launch.
		String token = "400:poll";
		BotJarFile jar = new BotJarFile(Service.jars.resolve("testbot.jar"), TestBot.Stored.class.getName());
		// Not enabled: the bot is made with its connector, but no webhook is set.
		DI.gain(Nursery.class).initBot(Service.bot("polling", token, false), jar);
		// The TestBot constructor records each depot under its bot name, which is how the test
		// reaches this bot's connector.
		ApiConnector api = TestBot.depots.get("polling").getApi();
		Service.fromUser(token, "{'message':{'from':{'id':43},'photo':[{'file_id':'ph','width':1,'height':1}]}}");
		// With no webhook set, the posted update stays on the server until getUpdates fetches it
		// from offset 0.
		assertEquals("ph", api.getUpdates(0).get(0).at("/message/photo/0/file_id").asText());

		long text = api.sendText(new TextMessage("hello", null, null, 43));
		// A text of a single space ends in an ApiException.
		assertThrows(ApiException.class, () -> api.sendText(new TextMessage(" ", 43)));
		long photo = api.sendMedia(new MediaMessage(new TgPhoto("ph"), "cap", null, null, 43));
		RawMedia raw = new RawMedia();
		// 256 bytes counting 0 through 255 cover every byte value, so the round trip through
		// upload and download would show any change in encoding.
		raw.src = new byte[256];
		for (int i = 0; i < raw.src.length; i++)
			raw.src[i] = (byte) i;
		raw.filename = "a.bin";
		raw.mimeType = "application/octet-stream";
		raw.type = MediaType.DOCUMENT;
		long doc = api.sendMedia(new MediaMessage(null, raw, "doc", null, null, 43L));
		long contact = api.sendMedia(new MediaMessage(new TgContact(Json.parse("{\"phone_number\":\"+1\",\"first_name\":\"Ann\"}")),
				null, null, null, 43L));
		// sendMedia returns only the message id, so the uploaded document's file id is read from
		// the chat record.
		String docId = messages(token).get(doc).at("/document/file_id").asText();
		assertArrayEquals(raw.src, api.downloadFile(docId));

		api.editText(new TextMessage("edited", null, new Keyboard(new Button("b", "d")), 43L), text);
		// The first edit changes only the caption, and the second swaps the photo for the
		// document; this is why the message ends with a document and no photo.
		api.editMedia(new MediaMessage("new cap", null, null, 43L), photo);
		api.editMedia(new MediaMessage(new TgDocument(docId), null, null, null, 43L), photo);
		api.updateReplyMarkup(contact, new Keyboard(new Button("k", "v")), 43L);
		api.sendReaction(new ReactionMessage(5, "ok"));
		api.dropMessage(doc, 43L);
		// The chat is read again after every edit, so the checks below see the final state.
		Map<Long, JsonNode> chat = messages(token);
		assertEquals("edited", chat.get(text).get("text").asText());
		assertEquals("d", chat.get(text).at("/reply_markup/inline_keyboard/0/0/callback_data").asText());
		assertEquals(List.of("new cap", docId), List.of(chat.get(photo).get("caption").asText(), chat.get(photo).at("/document/file_id").asText()));
		assertFalse(chat.get(photo).has("photo"));
		assertEquals(List.of("+1", "v"), List.of(chat.get(contact).at("/contact/phone_number").asText(),
				chat.get(contact).at("/reply_markup/inline_keyboard/0/0/callback_data").asText()));
		// The dropped message is gone from the chat, so its id maps to nothing.
		assertNull(chat.get(doc));
		// For an unknown chat id, the server's error description becomes the exception message.
		assertEquals("Bad Request: chat not found",
				assertThrows(ApiException.class, () -> api.sendText(new TextMessage("x", 999))).getMessage());
	}

	/**
	 * Indexes the messages of chat 43 by message_id for the checks.
	 */
	private static Map<Long, JsonNode> messages(String token) {
		Map<Long, JsonNode> byId = new HashMap<>();
		Service.chat(token, 43).forEach(m -> byId.put(m.get("message_id").asLong(), m));
		return byId;
	}

	@Test
	void depotRunsScheduledWorkAndOpensTheBotsOwnDatabase() throws Exception {
		// The bot's database connects with the nursery's own url and credentials, under the data
		// source name notes.
		DbConnector db = TestBot.depots.get("stored").getDb(source(Service.config.getString("db.url")));
		db.addMapper(Notes.class);
		Notes notes = db.getMapper(Notes.class);
		notes.create();
		// A fresh UUID makes the count exactly 1, even when the table keeps rows from earlier
		// runs.
		String note = UUID.randomUUID().toString();
		notes.add(note);
		assertEquals(1, notes.count(note));
		BotsDepot depot = TestBot.depots.get("stored");
		// With a url where no database answers, getDb returns null rather than throwing.
		assertNull(depot.getDb(source("jdbc:postgresql://127.0.0.1:1/none")));
		// The task runs after 10 milliseconds, and its result is read through the returned future
		// with at most five seconds of waiting.
		assertEquals("done", depot.schedule(() -> "done", 10, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS));
	}

	private static NBDbDataSource source(String url) {
		return new NBDbDataSource() {
			public String dsName() {
				return "notes";
			}

			public String getUrl() {
				return url;
			}

			public String getUser() {
				return Service.config.getString("db.user");
			}

			public String getPass() {
				return Service.config.getString("db.password");
			}

			public String getDriver() {
				return "org.postgresql.Driver";
			}
		};
	}
}
