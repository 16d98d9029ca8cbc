package org.ralrivex.tgbots.sdk.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.stream.StreamSupport;

import org.ralrivex.tgbots.sdk.model.enums.MediaType;
import org.ralrivex.tgbots.sdk.model.media.TgAnimation;
import org.ralrivex.tgbots.sdk.model.media.TgAudio;
import org.ralrivex.tgbots.sdk.model.media.TgContact;
import org.ralrivex.tgbots.sdk.model.media.TgDocument;
import org.ralrivex.tgbots.sdk.model.media.TgLocation;
import org.ralrivex.tgbots.sdk.model.media.TgMeetPoint;
import org.ralrivex.tgbots.sdk.model.media.TgPhoto;
import org.ralrivex.tgbots.sdk.model.media.TgSticker;
import org.ralrivex.tgbots.sdk.model.media.TgVideo;
import org.ralrivex.tgbots.sdk.model.media.TgVideoNote;
import org.ralrivex.tgbots.sdk.model.media.TgVoice;
import org.ralrivex.tgbots.sdk.model.media.WithFile;

/**
 * A media part of a message: its type and caption.
 */
public abstract class TgMedia {
	public MediaType type;
	public String caption;

	protected TgMedia() {
	}

	protected TgMedia(MediaType type, String caption) {
		this.type = type;
		this.caption = caption;
	}

	/**
	 * The key's value as text, or null when the node lacks it.
	 */
	public static String ifhas(JsonNode data, String key) {
		return data != null && data.hasNonNull(key) ? data.get(key).asText() : null;
	}

	/**
	 * What the Bot API is sent for this media: the file id, or for a contact a JSON object of its
	 * fields; null for media with neither.
	 */
	public String getRefId() {
		if (this instanceof WithFile)
			return ((WithFile) this).refId;
		if (!(this instanceof TgContact))
			return null;
		TgContact c = (TgContact) this;
		ObjectNode node = JsonNodeFactory.instance.objectNode();
		node.put("phone_number", c.phone);
		node.put("first_name", c.firstName);
		node.put("last_name", c.lastName);
		node.put("vcard", c.vcard);
		return node.toString();
	}

	/**
	 * Makes the media of the given type from its JSON and the message's caption. A photo comes as
	 * an array of sizes, and the largest is taken.
	 */
	public static TgMedia of(MediaType type, JsonNode json, String caption) {
		switch (type) {
		case AUDIO:
			return new TgAudio(json, caption);
		case DOCUMENT:
			return new TgDocument(json, caption);
		case PHOTO:
			return StreamSupport.stream(json.spliterator(), false).map(p -> new TgPhoto(p, caption))
					.max(TgPhoto::compareTo).orElse(null);
		case STICKER:
			return new TgSticker(json, caption);
		case VIDEO:
			return new TgVideo(json, caption);
		case VOICE:
			return new TgVoice(json, caption);
		case CONTACT:
			return new TgContact(json, caption);
		case ANIMATION:
			return new TgAnimation(json, caption);
		case VIDEO_NOTE:
			return new TgVideoNote(json, caption);
		case LOCATION:
			return new TgLocation(json, caption);
		case VENUE:
		default:
			return caption == null ? new TgMeetPoint(json) : new TgMeetPoint(json, caption);
		}
	}
}
