/*
 * Models a sticker: the visual file fields from WithVisualFile plus type, emoji, set name, custom
 * emoji id, animation and repaint flags, and optional nested premium animation and mask position
 * objects.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.tgbots.sdk.model.enums.MediaType;
import org.ralrivex.tgbots.sdk.model.media.meta.LoadableFile;
import org.ralrivex.tgbots.sdk.model.media.meta.MaskPosition;

/**
 * The sticker properties
 *
 * @see TgMedia
 */
public class TgSticker extends WithVisualFile {

    /**
     * The sticker type
     */
    public String type;

    /**
     * Is it animated?
     */
    public boolean isAnimated;

    /**
     * Is it video?
     */
    public boolean isVideo;

    /**
     * Sticker's emoji
     */
    public String emoji;

    /**
     * Sticker's pack
     */
    public String setName;

    /**
     * Premium animation
     */
    public LoadableFile premAnimation;

    /**
     * Position when stick in mask
     */
    public MaskPosition maskPosition;

    /**
     * Sticker's emoji identifier
     */
    public String emojiId;

    /**
     * Needs to repaint?
     */
    public boolean needsRepaint;

    public TgSticker() {
    }

    public TgSticker(JsonNode data) {
        this(data, null);
    }

    public TgSticker(JsonNode data, String text) {
        super(MediaType.STICKER, text, data);

        emoji = ifhas(data, "emoji");
        setName = ifhas(data, "set_name");
        emojiId = ifhas(data, "custom_emoji_id");
        type = ifhas(data, "type");
        // Each flag is true only when its key is present and its value reads as true; a missing
        // key leaves the flag false.
        isAnimated = data.has("is_animated") && data.get("is_animated").asBoolean();
        isVideo = data.has("is_video") && data.get("is_video").asBoolean();
        needsRepaint = data.has("needs_repainting") && data.get("needs_repainting").asBoolean();

        // Nested objects are built only when their key exists; otherwise premAnimation and
        // maskPosition stay null.
        if (data.has("premium_animation")) {
            premAnimation = new LoadableFile(data.get("premium_animation"));
        }

        if (data.has("mask_position")) {
            maskPosition = new MaskPosition(data.get("mask_position"));
        }
    }

    /**
     * Sets only the file identifier; every sticker-specific field keeps its default value.
     */
    public TgSticker(String fileId) {
        super(MediaType.STICKER, fileId);
    }
}
