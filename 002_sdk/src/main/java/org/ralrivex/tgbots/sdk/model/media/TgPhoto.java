/*
 * Models a photo or thumbnail with width and height from WithVisualFile, ordered by pixel area and
 * identified by refId alone.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import org.ralrivex.tgbots.sdk.model.enums.MediaType;

/**
 * The photo properties
 *
 * @see TgMedia
 */
public class TgPhoto extends WithVisualFile implements Comparable<TgPhoto> {

    public TgPhoto() {
    }

    public TgPhoto(JsonNode data) {
        this(data, null);
    }

    public TgPhoto(JsonNode data, String text) {
        super(MediaType.PHOTO, text, data);
    }

    public TgPhoto(String fileId) {
        super(MediaType.PHOTO, fileId);
    }

    /**
     * Orders by width times height, e.g. 90x90 (8100) sorts before 320x240 (76800).
     */
    @Override
    public int compareTo(TgPhoto o) {
        return Integer.compare(this.height * this.width, o.height * o.width);
    }

    /**
     * Equality and hashCode use only refId, so two photo objects with the same refId but different
     * sizes count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TgPhoto)) return false;
        TgPhoto tgPhoto = (TgPhoto) o;
        return Objects.equals(refId, tgPhoto.refId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(refId);
    }

    public int square() {
        return width * height;
    }
}
