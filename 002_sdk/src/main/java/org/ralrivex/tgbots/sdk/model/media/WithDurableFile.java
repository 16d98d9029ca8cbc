/*
 * Adds a duration to the WithFile fields for audio, voice, video note, animation and video; its
 * constructors are package-private, so only classes in this package extend it.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.helpers.Digits;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;

public abstract class WithDurableFile extends WithFile {

    /**
     * Additional property for audio, video, video note, animation and voice
     * <p>
     * Duration
     */
    public int duration;

    WithDurableFile() {
    }

    WithDurableFile(MediaType type, String text, JsonNode data) {
        super(type, text, data);

        duration = Digits.getInt(ifhas(data, "duration"));
    }

    /**
     * Leaves duration at 0, since only the identifier is known.
     */
    WithDurableFile(MediaType type, String refId) {
        super(type, refId);
    }
}
