package org.ralrivex.tgbots.sdk.model.enums;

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
     * Builds the method path as "send" plus the capitalized constant name, so renaming a constant
     * changes the path.
     */
    public String getUrlPath() {
        return "send" + Texts.capitalize(name());
    }

    /**
     * Lower-cased constant name, e.g. VIDEO_NOTE gives "video_note".
     */
    public String getParamName() {
        return name().toLowerCase();
    }
}
