/*
 * Adds width and height to the WithFile fields for photos and stickers, read from the JSON keys of
 * those names after the parent has read the common file fields.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.helpers.Digits;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;

public abstract class WithVisualFile extends WithFile {
    /**
     * Width
     */
    public int width;

    /**
     * Height
     */
    public int height;

    /**
     * Only the identifier is set; width and height stay 0, so TgPhoto compares such photos as area
     * 0.
     */
    WithVisualFile(MediaType type, String refId) {
        super(type, refId);
    }

    WithVisualFile() {
    }

    WithVisualFile(MediaType type, String text, JsonNode data) {
        super(type, text, data);

        width = Digits.getInt(ifhas(data, "width"));
        height = Digits.getInt(ifhas(data, "height"));
    }
}
