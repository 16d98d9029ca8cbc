/*
 * Lists kinds of message content and derives each constant's request path and parameter name from
 * its enum name.
 */
package org.ralrivex.tgbots.sdk.model.enums;

import java.util.Arrays;
import java.util.List;

import org.ralrivex.helpers.Texts;

public enum ContentType {

	AUDIO
	, DOCUMENT
	, PHOTO
	, STICKER
	, VIDEO
	, VOICE
	, CONTACT

	;

	/**
	 * Fixed-size list holding all seven constants in declaration order.
	 */
	public static final List<ContentType> media = Arrays.asList(
		AUDIO
		, DOCUMENT
		, PHOTO
		, STICKER
		, VIDEO
		, VOICE
		, CONTACT
	);

	public String getUrlPath() {
		return "send" + Texts.capitalize(name());
	}

	public String getParamName() {
		// For example, PHOTO yields "photo".
		return name().toLowerCase();
	}

}
