/*
 * Holds a file's id, unique id, size and path, read from a JSON node or set directly.
 */
package org.ralrivex.tgbots.sdk.model.media.meta;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.helpers.Digits;

public class LoadableFile {
    public String fileId;
    public String uniqId;
    public long size;
    public String path;

    public LoadableFile() {
    }

    public LoadableFile(JsonNode n) {
        fileId = n.get("file_id").asText();
        uniqId = n.get("file_unique_id").asText();
        // file_size and file_path are optional; when either is absent, size stays 0 and path stays
        // null.
        if(n.has("file_size")) {
            size = Digits.getLong(n.get("file_size"));
        }
        if(n.has("file_path")) {
            path = n.get("file_path").asText();
        }
    }
}
