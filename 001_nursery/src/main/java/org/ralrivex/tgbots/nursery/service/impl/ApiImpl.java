/*
 * Builds Telegram Bot API requests and posts them to apiUrl followed by the method name, returning
 * the raw FairResponse without reading it. Each entry method checks its input first and throws
 * ApiException before anything is sent. Chat targets write their own "chat_id" into a JSON body
 * through Chat.set. Media sends switch to a multipart upload when the message carries rawMedia. A
 * media edit without a new media object becomes a caption-only edit through doCaption.
 */
package org.ralrivex.tgbots.nursery.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.ralrivex.fairhttp.Fair;
import org.ralrivex.fairhttp.FairFuture;
import org.ralrivex.fairhttp.flow.FairResponse;
import org.ralrivex.fairhttp.service.tools.Json;
import org.ralrivex.helpers.std.MimeType;
import org.ralrivex.tgbots.sdk.ApiConnector.Chat;
import org.ralrivex.tgbots.sdk.ApiConnector.Keyboard;
import org.ralrivex.tgbots.sdk.ApiConnector.MediaMessage;
import org.ralrivex.tgbots.sdk.ApiConnector.ReactionMessage;
import org.ralrivex.tgbots.sdk.ApiConnector.TextMessage;
import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;
import org.ralrivex.tgbots.sdk.throwz.ApiException;

import static org.ralrivex.fairhttp.service.tools.Json.newObject;
import static org.ralrivex.helpers.Texts.isEmpty;

class ApiImpl {
	/**
	 * Used as a bare prefix for method names, so it must end with a slash; NurseryImpl passes
	 * apiBase + "/bot" + token + "/", giving for example ".../bot<token>/sendMessage".
	 */
	private final String apiUrl;

	ApiImpl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	FairResponse getUpdates(long offset) {
		ObjectNode updatesNode = newObject();
		// Only new messages and callback queries are requested, and timeout 5 lets the server hold
		// the poll open for up to five seconds when no update is waiting.
		updatesNode.withArray("allowed_updates").add("message").add("callback_query");
		updatesNode.put("timeout", 5);
		updatesNode.put("offset", offset);
		return Fair.url(apiUrl + "getUpdates").post(updatesNode);
	}

	/**
	 * Asks getFile for the file's metadata only; the caller reads file_path from the reply and
	 * fetches the bytes with a second request.
	 */
	FairResponse downloadFile(String refId) throws ApiException {
		if (isEmpty(refId)) {
			throw new ApiException("Not getting file with empty id");
		}
		ObjectNode node = newObject();
		node.put("file_id", refId);
		return Fair.url(apiUrl + "getFile").post(node);
	}

	FairResponse sendText(TextMessage msg) throws ApiException {
		// The body is checked before the chat, so empty text sent to a null chat reports the empty
		// text.
		if (isEmpty(msg.body)) {
			throw new ApiException("Not send empty text to " + msg.chat, new Exception());
		}
		if (msg.chat == null) {
			throw new ApiException("Not send anything to null target");
		}
		ObjectNode node = newObject();
		msg.chat.set("chat_id", node);
		node.put("text", msg.body);
		// Link previews are turned off for every text sent here.
		node.put("disable_web_page_preview", true);
		if (msg.mode != null) {
			node.put("parse_mode", msg.mode.asText());
		}
		if (msg.kbd != null) {
			node.set("reply_markup", msg.kbd.toJson());
		}
		return Fair.url(apiUrl + "sendMessage").post(node);
	}

	FairResponse sendMedia(MediaMessage msg) throws ApiException {
		// rawMedia takes priority: when it is present the message is uploaded as multipart and
		// msg.media is not looked at.
		if (msg.rawMedia != null) {
			return uploadMedia(msg);
		}
		if (msg.chat == null) {
			throw new ApiException("Not send anything to null target");
		}
		if (msg.media == null) {
			throw new ApiException("Not send empty media to " + msg.chat);
		}
		if (msg.media.type == null) {
			throw new ApiException("Not send this media to " + msg.chat + " :: " + msg.media.type);
		}
		// For CONTACT the refId holds a JSON object with the contact fields, and that object
		// becomes the request body itself; every other type starts from an empty body and gets the
		// refId under the type's parameter name.
		ObjectNode node = msg.media.type == MediaType.CONTACT ? (ObjectNode) Json.parse(msg.media.getRefId())
		        : newObject();
		msg.chat.set("chat_id", node);
		if (msg.media.type != MediaType.CONTACT) {
			node.put(msg.media.type.getParamName(), msg.media.getRefId());
		}
		// parse_mode is added only together with a caption, since there is no other text in a
		// media message for it to format.
		if (!isEmpty(msg.caption)) {
			node.put("caption", msg.caption);
			if (msg.mode != null) {
				node.put("parse_mode", msg.mode.asText());
			}
		}
		if (msg.kbd != null) {
			node.set("reply_markup", msg.kbd.toJson());
		}
		// The endpoint comes from the media type, so one method serves every kind of media.
		return Fair.url(apiUrl + msg.media.type.getUrlPath()).post(node);
	}

	FairResponse sendReaction(ReactionMessage msg) throws ApiException {
		if (msg.text == null) {
			throw new ApiException("Not send <nil> reaction to " + msg.queryId);
		}
		if (msg.queryId <= 0) {
			throw new ApiException("Not send anything to null target");
		}
		ObjectNode node = newObject();
		node.put("callback_query_id", msg.queryId);
		node.put("text", msg.text);
		node.put("show_alert", msg.alert);
		// A cache_time of 0 sends the answer without any caching period.
		node.put("cache_time", 0);
		return Fair.url(apiUrl + "answerCallbackQuery").post(node);
	}

	FairResponse editText(TextMessage msg, long editMessageId) throws ApiException {
		if (msg.chat == null) {
			throw new ApiException("Not send anything to null target");
		}
		if (isEmpty(msg.body)) {
			throw new ApiException("Not send edited empty text to " + msg.chat);
		}
		if (editMessageId <= 0) {
			throw new ApiException("Not editing message #0");
		}
		ObjectNode node = newObject();
		msg.chat.set("chat_id", node);
		node.put("text", msg.body);
		node.put("message_id", editMessageId);
		node.put("disable_web_page_preview", true);
		if (msg.mode != null) {
			node.put("parse_mode", msg.mode.asText());
		}
		if (msg.kbd != null) {
			node.set("reply_markup", msg.kbd.toJson());
		}
		return Fair.url(apiUrl + "editMessageText").post(node);
	}

	FairResponse editMedia(MediaMessage msg, long editMessageId) throws ApiException {
		if (msg.chat == null) {
			throw new ApiException("Not send anything to null target");
		}
		// Passes when there is a new media object, a caption, or both; only a missing caption
		// together with missing media is refused.
		if (isEmpty(msg.caption) && msg.media == null) {
			throw new ApiException("Not send empty caption to " + msg.chat);
		}
		if (editMessageId <= 0) {
			throw new ApiException("Not editing message #0");
		}
		ObjectNode node = newObject();
		msg.chat.set("chat_id", node);
		node.put("message_id", editMessageId);
		// The caption is written even when it is null, which puts a JSON null into the body.
		node.put("caption", msg.caption);
		if (msg.mode != null) {
			node.put("parse_mode", msg.mode.asText());
		}
		if (msg.kbd != null) {
			node.set("reply_markup", msg.kbd.toJson());
		}
		// With new media the call goes to the private editMedia, which builds its own body from
		// the media, chat and message id.
		if (msg.media != null) {
			return editMedia(msg.media, msg.chat, editMessageId);
		}
		return doCaption(node);
	}

	FairResponse dropMessage(long messageId, Chat target) throws ApiException {
		// The id is checked before the chat, so a zero id with a null chat reports the id.
		if (messageId <= 0) {
			throw new ApiException("Not deleting message #0");
		}
		if (target == null) {
			throw new ApiException("Not delete anything of null target");
		}
		ObjectNode node = newObject();
		target.set("chat_id", node);
		node.put("message_id", messageId);
		return Fair.url(apiUrl + "deleteMessage").post(node);
	}

	FairResponse updateReplyMarkup(long messageId, Keyboard replyMarkup, Chat target) throws ApiException {
		if (messageId <= 0) {
			throw new ApiException("Not editing message #0");
		}
		if (target == null) {
			throw new ApiException("Not send anything to null target");
		}
		ObjectNode node = newObject();
		target.set("chat_id", node);
		node.put("message_id", messageId);
		// With a null keyboard the request goes out without a reply_markup field.
		if (replyMarkup != null) {
			node.set("reply_markup", replyMarkup.toJson());
		}
		return Fair.url(apiUrl + "editMessageReplyMarkup").post(node);
	}

	private FairResponse uploadMedia(MediaMessage msg) throws ApiException {
		if (msg.chat == null) {
			throw new ApiException("Not send anything to null target");
		}
		// isComplete decides whether the raw media has everything needed for an upload; otherwise
		// the message is refused as empty media.
		if (msg.rawMedia != null && msg.rawMedia.isComplete()) {
			FairFuture call = Fair.url(apiUrl + msg.rawMedia.type.getUrlPath()).future();
			try {
				// Multipart parts are strings, so the chat id is taken from Chat.toString() here
				// instead of Chat.set.
				call.multipart("chat_id", msg.chat.toString())
				        .multipart(msg.rawMedia.filename, msg.rawMedia.type.getParamName(),
				                new MimeType(msg.rawMedia.mimeType), msg.rawMedia.src);
			} catch (Exception e) {
				// Any failure while attaching the parts is wrapped, so callers see only
				// ApiException.
				throw new ApiException(e);
			}
			if (!isEmpty(msg.caption)) {
				call.multipart("caption", msg.caption);
				if (msg.mode != null) {
					call.multipart("parse_mode", msg.mode.asText());
				}
			}
			if (msg.kbd != null) {
				// The keyboard goes as serialized JSON text in a plain form field.
				call.multipart("reply_markup", msg.kbd.toJson().toString());
			}
			return call.post();
		} else {
			throw new ApiException("Not send empty media to " + msg.chat);
		}
	}

	private FairResponse doCaption(JsonNode node) {
		return Fair.url(apiUrl + "editMessageCaption").post(node);
	}

	private FairResponse editMedia(TgMedia media, Chat target, long editMessageId) throws ApiException {
		if (media == null) {
			throw new ApiException("Not send empty media to " + target);
		}
		if (target == null) {
			throw new ApiException("Not send anything to null target");
		}
		if (media.type == null) {
			throw new ApiException("Not send this media to " + target + " :: " + media.type);
		}
		if (editMessageId <= 0) {
			throw new ApiException("Not editing message #0");
		}
		ObjectNode node = newObject();
		// withObject creates the nested "media" object; its type is filled from getParamName, the
		// same name sendMedia uses as a field name.
		ObjectNode mediaNode = node.withObject("media");
		mediaNode.put("type", media.type.getParamName());
		mediaNode.put("media", media.getRefId());
		node.put("message_id", editMessageId);
		target.set("chat_id", node);
		return Fair.url(apiUrl + "editMessageMedia").post(node);
	}
}
