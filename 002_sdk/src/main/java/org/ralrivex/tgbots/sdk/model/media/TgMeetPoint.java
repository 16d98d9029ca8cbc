/*
 * Models a named venue: address, Foursquare and Google Place identifiers and types, and an
 * optional nested TgLocation, with the venue title used as caption text by default.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;

/**
 * The named venue properties
 *
 * @see TgMedia
 */
public class TgMeetPoint extends TgMedia {
    /**
     * Address
     */
    public String address;

    /**
     * Location
     */
    public TgLocation location;

    /**
     * FSId
     */
    public String fsId;

    /**
     * FSId - type
     */
    public String fsType;

    /**
     * GLId
     */
    public String glId;

    /**
     * GLType
     */
    public String glType;

    public TgMeetPoint() {
    }


    /**
     * Passes the title as text when present, otherwise null; data must not be null because
     * data.has is called on it directly.
     */
    public TgMeetPoint(JsonNode data) {
        this(data, data.has("title") ? data.get("title").asText() : null);
    }

    public TgMeetPoint(JsonNode data, String text) {
        super(MediaType.VENUE, text);

        address = ifhas(data, "address");
        fsId = ifhas(data, "foursquare_id");
        fsType = ifhas(data, "foursquare_type");
        glId = ifhas(data, "google_place_id");
        glType = ifhas(data, "google_place_type");

        // The key is "location", the lowercase name of MediaType.LOCATION; when it is absent,
        // location stays null.
        if (data.has(MediaType.LOCATION.getParamName())) {
            location = new TgLocation(data.get(MediaType.LOCATION.getParamName()));
        }
    }
}
