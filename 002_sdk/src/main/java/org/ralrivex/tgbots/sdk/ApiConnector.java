/*
 * Declares the bot API calls a bot runtime provides: polling updates, downloading files, sending
 * and editing text or media, answering callback queries, deleting messages and replacing inline
 * keyboards. It also defines the value types passed to those calls. Every outgoing message carries
 * a ParseMode, an optional Keyboard and a Chat target. Chat holds either a positive user id or an
 * @-prefixed channel name and writes whichever one is set into a JSON request node. Keyboard
 * collects Buttons row by row and turns them into an inline_keyboard object. The default overloads
 * build a Chat with Chat.of and delegate, so implementors supply only the Chat-taking forms.
 */
package org.ralrivex.tgbots.sdk;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.ralrivex.helpers.Texts;
import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;
import org.ralrivex.tgbots.sdk.throwz.ApiException;

public interface ApiConnector {

	/**
	 * asText gives the API's parse mode string; every value other than Html maps to "MarkdownV2".
	 */
	public enum ParseMode {
		Md2, Html;

		public String asText() {
			return this == Html ? "HTML" : "MarkdownV2";
		}
	}

	public class RawMedia {
		public byte[] src;
		public String filename;
		public String mimeType;
		public MediaType type;

		/**
		 * Reads the whole file into memory, and an IOException from the read propagates. The
		 * filename is the last path element, and the type defaults to DOCUMENT.
		 */
		public RawMedia(Path file, String mimeType) throws IOException {
			this.filename = file.getFileName().toString();
			this.mimeType = mimeType;
			this.type = MediaType.DOCUMENT;

			this.src = Files.readAllBytes(file);
		}

		/**
		 * Leaves every field null, so the caller must fill them in before isComplete can return
		 * true.
		 */
		public RawMedia() {
			super();
		}

		/**
		 * Needs the bytes, a non-empty filename and MIME type, and a type other than CONTACT; the
		 * values() check holds for any non-null type.
		 */
		public boolean isComplete() {
			return this.src != null && !Texts.isEmpty(this.filename) && !Texts.isEmpty(this.mimeType) && this.type != null
					&& List.of(MediaType.values()).contains(this.type) && this.type != MediaType.CONTACT;
		}
	}

	/**
	 * The target is either a user or a channel: userId > 0 marks a user chat, and userId -1 with a
	 * channel name marks a channel chat.
	 */
	public class Chat {
		final String channelId;
		final long userId;

		private Chat(String channelId) {
			super();
			this.channelId = channelId;
			this.userId = -1;
		}

		private Chat(long userId) {
			super();
			this.userId = userId;
			this.channelId = null;
		}

		public static Chat of(String channelId) {
			if (Texts.isEmpty(channelId))
				return null;

			return new Chat((Texts.notNull(channelId).charAt(0) == '@' ? "" : "@") + Texts.notNull(channelId));
		}

		/**
		 * Zero or negative ids give null, so the default overloads can hand implementations a null
		 * Chat.
		 */
		public static Chat of(long userId) {
			if (userId <= 0)
				return null;

			return new Chat(userId);
		}

		@Override
		public String toString() {
			return userId > 0 ? String.valueOf(userId) : channelId;
		}

		/**
		 * Writes the user id as a JSON number or the channel as a string under the given field; if
		 * neither is set, the node is left unchanged.
		 */
		public void set(String field, ObjectNode node) {
			if (userId > 0) {
				node.put(field, userId);
			} else if (channelId != null) {
				node.put(field, channelId);
			}
		}

	}

	/**
	 * A keyboard starts with one empty row, newLine opens a further row, and buttons are always
	 * appended to the last row.
	 */
	public class Keyboard {
		private static final ObjectMapper objMapper = JsonMapper.builder()
				.addModules(new JavaTimeModule(), new ParameterNamesModule())
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
				.configure(SerializationFeature.WRITE_DURATIONS_AS_TIMESTAMPS, false).build();

		/**
		 * The last element is the row that receives new buttons.
		 */
		private final List<List<Button>> buttons = new ArrayList<>(1);

		public Keyboard() {
			buttons.add(new ArrayList<>(1));
		}

		public Keyboard(Button... buttons) {
			this();
			if (!Texts.isEmpty(buttons))
				button(buttons);
		}

		public Keyboard newLine() {
			buttons.add(new ArrayList<>(1));
			return this;
		}

		/**
		 * Null entries are skipped, and all the rest go into the current row.
		 */
		public Keyboard button(Button... button) {
			Arrays.stream(button).filter(Objects::nonNull).forEach(b -> this.button(b, false));
			return this;
		}

		/**
		 * With newLine true a row is opened first: adding A, then B with true, gives rows [A] and
		 * [B].
		 */
		public void button(Button button, boolean newLine) {
			if (button == null)
				return;

			if (newLine)
				buttons.add(new ArrayList<>(1));

			buttons.get(buttons.size() - 1).add(button);
		}

		/**
		 * Empty rows are skipped, so a trailing newLine() adds nothing; if every row is empty, the
		 * result is {} with no inline_keyboard field. withArray creates the array on first use and
		 * reuses it for later rows.
		 */
		public JsonNode toJson() {
			final ObjectNode node = objMapper.createObjectNode();
			buttons.stream().filter(r -> !Texts.isEmpty(r)).forEach(row -> {
				final ArrayNode rowNode = node.withArray("inline_keyboard").addArray();
				row.forEach(b -> {
					ObjectNode bNode = rowNode.addObject();
					// text is always written; callback_data and the inline query field appear only
					// when non-empty.
					bNode.put("text", b.text);
					if (!Texts.isEmpty(b.data))
						bNode.put("callback_data", b.data);
					if (!Texts.isEmpty(b.query))
						bNode.put("switch_inline_query_current_chat", b.query);
				});
			});

			return node;
		}

	}

	/**
	 * Holds the label, the callback payload and the inline query text that toJson reads.
	 */
	public class Button {
		private final String text;
		private final String data;
		private final String query;

		public Button(String text, String data) {
			this(text, data, null);
		}

		public Button(String text, String data, String query) {
			this.text = text;
			this.data = data;
			this.query = query;
		}

	}

	/**
	 * An answer to a callback query, identified by queryId; the shorter constructors default alert
	 * to false and cacheTime to 0.
	 */
	public class ReactionMessage {
		public final String text;
		public final boolean alert;
		public final long queryId;
		public final int cacheTime;

		public ReactionMessage(long queryId, String text, boolean alert, int cacheTime) {
			super();
			this.text = text;
			this.alert = alert;
			this.queryId = queryId;
			this.cacheTime = cacheTime;
		}

		public ReactionMessage(long queryId, String text) {
			this(queryId, text, false, 0);
		}

		public ReactionMessage(long queryId, String text, boolean alert) {
			this(queryId, text, alert, 0);
		}

		public ReactionMessage(long queryId, String text, int cacheTime) {
			this(queryId, text, false, cacheTime);
		}
	}

	/**
	 * Shared by text and media messages; chat is null when Chat.of rejected the given id.
	 */
	public class AMessage {
		public final ParseMode mode;
		public final Keyboard kbd;
		public final Chat chat;

		public AMessage(ParseMode mode, Keyboard kbd, Chat chat) {
			super();
			this.mode = mode;
			this.kbd = kbd;
			this.chat = chat;
		}

		public AMessage(ParseMode mode, Keyboard kbd, String channelId) {
			this(mode, kbd, Chat.of(channelId));
		}

		public AMessage(ParseMode mode, Keyboard kbd, long userId) {
			this(mode, kbd, Chat.of(userId));
		}
	}

	public class TextMessage extends AMessage {
		public final String body;

		public TextMessage(String body, ParseMode mode, Keyboard kbd, Chat chat) {
			super(mode, kbd, chat);
			this.body = body;
		}

		/**
		 * The kbd argument is null and the chained constructor sets the mode to Md2.
		 */
		public TextMessage(String body, long userId) {
			this(body, null, userId);
		}

		/**
		 * Md2 is the default parse mode whenever a user-id constructor is given no mode.
		 */
		public TextMessage(String body, Keyboard kbd, long userId) {
			this(body, ParseMode.Md2, kbd, userId);
		}

		public TextMessage(String body, ParseMode mode, Keyboard kbd, long userId) {
			super(mode, kbd, userId);
			this.body = body;
		}

		public TextMessage(String body, ParseMode mode, Keyboard kbd, String channelId) {
			super(mode, kbd, channelId);
			this.body = body;
		}
	}

	/**
	 * Constructors without a rawMedia argument pass null, and the caption-only ones leave both
	 * media and rawMedia null.
	 */
	public class MediaMessage extends AMessage {
		public final TgMedia media;
		public final RawMedia rawMedia;

		public final String caption;

		public MediaMessage(TgMedia media, RawMedia rawMedia, String caption, ParseMode mode, Keyboard kbd, Chat chat) {
			super(mode, kbd, chat);
			this.media = media;
			this.rawMedia = rawMedia;
			this.caption = caption;
		}

		public MediaMessage(TgMedia media, RawMedia rawMedia, String caption, ParseMode mode, Keyboard kbd,
				long userId) {
			super(mode, kbd, userId);
			this.media = media;
			this.rawMedia = rawMedia;
			this.caption = caption;
		}

		public MediaMessage(TgMedia media, RawMedia rawMedia, String caption, ParseMode mode, Keyboard kbd,
				String channelId) {
			super(mode, kbd, channelId);
			this.media = media;
			this.rawMedia = rawMedia;
			this.caption = caption;
		}

		public MediaMessage(TgMedia media, String caption, ParseMode mode, Keyboard kbd, Chat chat) {
			this(media, null, caption, mode, kbd, chat);
		}

		public MediaMessage(String caption, ParseMode mode, Keyboard kbd, Chat chat) {
			this(null, null, caption, mode, kbd, chat);
		}

		public MediaMessage(TgMedia media, String caption, ParseMode mode, Keyboard kbd, long userId) {
			this(media, null, caption, mode, kbd, userId);
		}

		public MediaMessage(String caption, ParseMode mode, Keyboard kbd, long userId) {
			this(null, null, caption, mode, kbd, userId);
		}

		public MediaMessage(TgMedia media, String caption, ParseMode mode, Keyboard kbd, String channelId) {
			this(media, null, caption, mode, kbd, channelId);
		}

		public MediaMessage(String caption, ParseMode mode, Keyboard kbd, String channelId) {
			this(null, null, caption, mode, kbd, channelId);
		}

	}

	public JsonNode getUpdates(long offset) throws ApiException;

	public byte[] downloadFile(String fileId) throws ApiException;

	public long sendText(TextMessage message) throws ApiException;

	public long sendMedia(MediaMessage message) throws ApiException;

	public void editText(TextMessage message, long messageId) throws ApiException;

	public void editMedia(MediaMessage message, long messageId) throws ApiException;

	public void sendReaction(ReactionMessage reaction) throws ApiException;

	public void dropMessage(long messageId, Chat chat) throws ApiException;

	public void updateReplyMarkup(long messageId, Keyboard replyMarkup, Chat chat) throws ApiException;

	/**
	 * Each default overload converts its id through Chat.of, so an invalid id reaches the
	 * Chat-taking method as null.
	 */
	public default void updateReplyMarkup(long messageId, Keyboard replyMarkup, long targetUserId)
			throws ApiException {
		updateReplyMarkup(messageId, replyMarkup, Chat.of(targetUserId));
	}

	public default void updateReplyMarkup(long messageId, Keyboard replyMarkup, String targetChannelId)
			throws ApiException {
		updateReplyMarkup(messageId, replyMarkup, Chat.of(targetChannelId));
	}

	public default void dropMessage(long messageId, long userId) throws ApiException {
		dropMessage(messageId, Chat.of(userId));
	}

	public default void dropMessage(long messageId, String channelId) throws ApiException {
		dropMessage(messageId, Chat.of(channelId));
	}
}
