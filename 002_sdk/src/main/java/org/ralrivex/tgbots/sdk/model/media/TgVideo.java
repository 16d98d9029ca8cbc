/*
 * Models a video with duration, width and height read by WithVisualDurableFile, built either from
 * JSON with optional caption text or from a file identifier alone.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.tgbots.sdk.model.enums.MediaType;

/**
 * The video properties
 *
 * @see TgMedia
 */
public class TgVideo extends WithVisualDurableFile {

    public TgVideo() {
    }

    public TgVideo(JsonNode data) {
        this(data, null);
    }

    public TgVideo(JsonNode data, String text) {
        super(MediaType.VIDEO, text, data);
    }

    public TgVideo(String fileId) {
        super(MediaType.VIDEO, fileId);
    }
}
