/*
 * Models a round video note: the file and duration fields from WithDurableFile plus a diameter.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.helpers.Digits;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;

/**
 * The video note properties
 *
 * @see TgMedia
 */
public class TgVideoNote extends WithDurableFile {

    /**
     * Diameter
     */
    public int diameter;

    public TgVideoNote() {
    }

    public TgVideoNote(JsonNode data) {
        this(data, null);
    }

    public TgVideoNote(JsonNode data, String text) {
        super(MediaType.VIDEO_NOTE, text, data);

        // The diameter comes from the JSON key "length", not "diameter".
        diameter = Digits.getInt(ifhas(data, "length"));
    }

    /**
     * A note built from a file identifier keeps diameter and duration at 0.
     */
    public TgVideoNote(String fileId) {
        super(MediaType.VIDEO_NOTE, fileId);
    }
}
