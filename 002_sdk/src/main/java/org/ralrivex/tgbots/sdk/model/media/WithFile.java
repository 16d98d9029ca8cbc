/*
 * Holds the file fields shared by every file-backed media type and fills them from JSON, or sets
 * only the identifier. Subclasses call one of its constructors first, then read their own keys
 * from the same node.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.helpers.Digits;
import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;

/**
 * The media properties
 *
 * @see TgMedia
 */
public abstract class WithFile extends TgMedia {
    /**
     * Identifies the file
     */
    public String refId;

    /**
     * Unique file identifier
     */
    public String ltsId;

    /**
     * Original filename
     */
    public String filename;

    /**
     * Mime type
     */
    public String mimetype;

    /**
     * The file size
     */
    public long filesize;

    /**
     * The file thumbnail
     */
    public TgPhoto thumbnail;

    WithFile() {
    }

    WithFile(MediaType type, String text, JsonNode data) {
        super(type, text);

        refId = ifhas(data, "file_id");
        ltsId = ifhas(data, "file_unique_id");
        filename = ifhas(data, "file_name");
        mimetype = ifhas(data, "mime_type");
        filesize = Digits.getLong(ifhas(data, "file_size"));

        // The thumbnail is parsed as a TgPhoto, which runs this same constructor again on the
        // nested node.
        if (data.has("thumbnail")) {
            thumbnail = new TgPhoto(data.get("thumbnail"));
        }
    }

    /**
     * Caption is passed as null here, and every field other than refId keeps its default.
     */
    WithFile(MediaType type, String refId) {
        super(type, null);

        this.refId = refId;
    }
}
