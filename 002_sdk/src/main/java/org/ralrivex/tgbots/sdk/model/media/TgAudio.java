/*
 * Models an audio file, adding performer and title to the file and duration fields that
 * WithDurableFile reads from JSON.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.helpers.Texts;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;

/**
 * The audio properties
 *
 * @see TgMedia
 */
public class TgAudio extends WithDurableFile {
    public String performer;
    public String title;

    public TgAudio() {
    }


    public TgAudio(JsonNode data) {
        this(data, null);
    }

    public TgAudio(JsonNode data, String text) {
        super(MediaType.AUDIO, text, data);

        performer = ifhas(data, "performer");
        title = ifhas(data, "title");

        // Runs after the super constructor has set caption from text, so an empty caption falls
        // back to the title, e.g. no text and title "Intro" gives caption "Intro".
        if (Texts.isEmpty(caption)) {
            caption = title;
        }
    }

    public TgAudio(String refId) {
        super(MediaType.AUDIO, refId);
    }
}
