/*
 * Models an animation as a file with duration, width and height, all read by
 * WithVisualDurableFile; built either from JSON with optional caption text or from a bare file
 * identifier.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.tgbots.sdk.model.enums.MediaType;

/**
 * The animation properties
 *
 * @see TgMedia
 */
public class TgAnimation extends WithVisualDurableFile {

    public TgAnimation() {
        super();
    }

    public TgAnimation(JsonNode data) {
        this(data, null);
    }

    public TgAnimation(JsonNode data, String text) {
        super(MediaType.ANIMATION, text, data);
    }

    public TgAnimation(String refId) {
        super(MediaType.ANIMATION, refId);
    }
}
