package org.ralrivex.tgbots.sdk.model.enums;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.ralrivex.helpers.Texts;

public enum MediaType {
    AUDIO,
    DOCUMENT,
    PHOTO,
    STICKER,
    VIDEO,
    VOICE,
    CONTACT,
    ANIMATION,
    VIDEO_NOTE,
    LOCATION,
    VENUE;

    /**
     * Builds the method path as "send" plus each '_'-separated word of the constant name
     * capitalized, e.g. VIDEO_NOTE gives "sendVideoNote", so renaming a constant changes the path.
     */
    public String getUrlPath() {
        return "send" + Arrays.stream(name().split("_")).map(Texts::capitalize).collect(Collectors.joining());
    }

    /**
     * Lower-cased constant name, e.g. VIDEO_NOTE gives "video_note".
     */
    public String getParamName() {
        return name().toLowerCase();
    }
}
