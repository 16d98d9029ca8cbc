/*
 * Checks how TgMedia.of reads each kind of media from update JSON. It covers the choice among
 * photo sizes, caption fallbacks, nested sticker and venue parts, and the API method and parameter
 * names of each media type.
 */
package org.ralrivex.tgbots.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;
import org.ralrivex.tgbots.sdk.model.media.TgAudio;
import org.ralrivex.tgbots.sdk.model.media.TgContact;
import org.ralrivex.tgbots.sdk.model.media.TgMeetPoint;
import org.ralrivex.tgbots.sdk.model.media.TgPhoto;
import org.ralrivex.tgbots.sdk.model.media.TgSticker;

class MediaTest {
	/**
	 * Single quotes become double quotes, so the JSON needs no escaping.
	 */
	private static JsonNode json(String text) throws Exception {
		return new ObjectMapper().readTree(text.replace('\'', '"'));
	}

	@Test
	void photoTakesTheLargestSize() throws Exception {
		// Of the sizes 90x90, 320x320 and 100x200, the 320x320 one is expected, and its file_size,
		// given as text, still reads as the number 2048.
		TgPhoto photo = (TgPhoto) TgMedia.of(MediaType.PHOTO, json("[{'file_id':'s','width':90,'height':90},"
				+ "{'file_id':'l','width':320,'height':320,'file_size':'2048'},{'file_id':'m','width':100,'height':200}]"), "cap");
		assertEquals("l", photo.getRefId());
		assertEquals(2048, photo.filesize);
		assertEquals("cap", photo.caption);
	}

	@Test
	void captionsFallBackOnContactNamesAndAudioTitle() throws Exception {
		// With no caption and no names, a contact's caption falls back to u followed by the user
		// id, here u42.
		TgContact contact = (TgContact) TgMedia.of(MediaType.CONTACT, json("{'user_id':42,'phone_number':'+1'}"), null);
		assertEquals("u42", contact.caption);
		assertEquals("+1", json(contact.getRefId()).get("phone_number").asText());
		// With names, the caption is the first and last name joined by a space.
		assertEquals("Ann Lee", TgMedia.of(MediaType.CONTACT, json("{'first_name':'Ann','last_name':'Lee'}"), null).caption);
		// An audio without a caption takes its title.
		TgAudio audio = (TgAudio) TgMedia.of(MediaType.AUDIO, json("{'file_id':'a','title':'Song','duration':61}"), null);
		assertEquals("Song", audio.caption);
		assertEquals(61, audio.duration);
	}

	@Test
	void nestedPartsOfStickerAndVenue() throws Exception {
		TgSticker sticker = (TgSticker) TgMedia.of(MediaType.STICKER, json("{'file_id':'st','is_video':true,'width':512,"
				+ "'premium_animation':{'file_id':'pa','file_unique_id':'u','file_size':7},"
				+ "'mask_position':{'point':'eyes','x_shift':0.5,'y_shift':-1,'scale':2}}"), null);
		// The nested premium animation and mask position become objects of their own, and the
		// negative shift keeps its sign.
		assertEquals("pa", sticker.premAnimation.fileId);
		assertEquals(7, sticker.premAnimation.size);
		assertEquals(-1f, sticker.maskPosition.yShift);
		assertEquals(512, sticker.width);
		TgMeetPoint venue = (TgMeetPoint) TgMedia.of(MediaType.VENUE,
				json("{'title':'Cafe','address':'Main 1','location':{'latitude':51.5,'longitude':-0.1}}"), null);
		assertEquals("Cafe", venue.caption);
		assertEquals(51.5f, venue.location.latitude);
		// A venue has no file and is not a contact, so it gives no reference id.
		assertNull(venue.getRefId());
	}

	@Test
	void mediaTypesNameTheBotApiMethods() {
		// Each type names its send method and its update key, which is in snake case for video
		// notes.
		assertEquals("sendVideoNote", MediaType.VIDEO_NOTE.getUrlPath());
		assertEquals("video_note", MediaType.VIDEO_NOTE.getParamName());
		assertEquals("sendAudio", MediaType.AUDIO.getUrlPath());
	}
}
