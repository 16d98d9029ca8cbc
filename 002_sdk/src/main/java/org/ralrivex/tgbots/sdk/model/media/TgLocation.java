/*
 * Models a geographic point read from JSON: coordinates, horizontal accuracy, live period, heading
 * and proximity alert radius, with every numeric field parsed through Digits. TgMeetPoint also
 * builds one for its nested location.
 */
package org.ralrivex.tgbots.sdk.model.media;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.helpers.Digits;
import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;

/**
 * The location properties
 *
 * @see TgMedia
 */
public class TgLocation extends TgMedia {
    /**
     * Latitude
     */
    public float latitude;

    /**
     * Longitude
     */
    public float longitude;

    /**
     * Accuracy
     */
    public float horAccuracy;

    /**
     * Live period
     */
    public int livePeriod;

    /**
     * Heading
     */
    public int heading;

    /**
     * Radius
     */
    public int proxAlertRad;

    public TgLocation() {
    }


    public TgLocation(JsonNode data) {
        this(data, null);
    }

    /**
     * JSON keys differ from field names here: horizontal_accuracy fills horAccuracy and
     * proximity_alert_radius fills proxAlertRad; the text goes to TgMedia as caption.
     */
    public TgLocation(JsonNode data, String text) {
        super(MediaType.LOCATION, text);

        latitude = Digits.getFloat(ifhas(data, "latitude"));
        longitude = Digits.getFloat(ifhas(data, "longitude"));
        horAccuracy = Digits.getFloat(ifhas(data, "horizontal_accuracy"));
        livePeriod = Digits.getInt(ifhas(data, "live_period"));
        heading = Digits.getInt(ifhas(data, "heading"));
        proxAlertRad = Digits.getInt(ifhas(data, "proximity_alert_radius"));
    }
}
