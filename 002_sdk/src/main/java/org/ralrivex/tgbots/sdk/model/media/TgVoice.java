/*
 * Models a voice message, which carries the file fields and duration read by WithDurableFile and
 * adds nothing of its own; the string constructor sets only the identifier.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.tgbots.sdk.model.enums.MediaType;

/**
 * The voice properties
 *
 * @see TgMedia
 */
public class TgVoice extends WithDurableFile {

    public TgVoice() {
    }

    public TgVoice(JsonNode data) {
        this(data, null);
    }

    public TgVoice(JsonNode data, String text) {
        super(MediaType.VOICE, text, data);
    }

    public TgVoice(String refId) {
        super(MediaType.VOICE, refId);
    }
}
