/*
 * Models a generic document, which has only the common file fields that WithFile reads from JSON,
 * or just a file identifier when built from a string.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.tgbots.sdk.model.enums.MediaType;

/**
 * The document properties
 *
 * @see TgMedia
 */
public class TgDocument extends WithFile {

    public TgDocument(JsonNode data) {
        this(data, null);
    }

    public TgDocument(JsonNode data, String text) {
        super(MediaType.DOCUMENT, text, data);
    }

    public TgDocument() {
    }

    public TgDocument(String fileId) {
        super(MediaType.DOCUMENT, fileId);
    }
}
