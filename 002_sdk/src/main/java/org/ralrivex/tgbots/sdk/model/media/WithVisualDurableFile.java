/*
 * Adds width and height on top of duration for animation and video, reading the same width and
 * height keys as WithVisualFile, since a class can extend only one of the two.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.helpers.Digits;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;

public abstract class WithVisualDurableFile extends WithDurableFile {

    /**
     * Width
     */
    public int width;

    /**
     * Height
     */
    public int height;

    public WithVisualDurableFile() {
        super();
    }

    WithVisualDurableFile(MediaType type, String text, JsonNode data) {
        super(type, text, data);

        width = Digits.getInt(ifhas(data, "width"));
        height = Digits.getInt(ifhas(data, "height"));
    }

    /**
     * Width, height and duration stay 0.
     */
    WithVisualDurableFile(MediaType type, String refId) {
        super(type, refId);
    }
}
