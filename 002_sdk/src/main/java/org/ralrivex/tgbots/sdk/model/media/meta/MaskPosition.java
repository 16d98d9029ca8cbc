/*
 * Holds a point name, x and y shifts and a scale, read from a JSON node that must carry all four
 * keys.
 */
package org.ralrivex.tgbots.sdk.model.media.meta;

import com.fasterxml.jackson.databind.JsonNode;

import org.ralrivex.helpers.Digits;

public class MaskPosition {
    public String point;
    public float xShift;
    public float yShift;
    public float scale;

    public MaskPosition() {
    }

    public MaskPosition(JsonNode n) {
        point = n.get("point").asText();
        // Each number is read as text, then parsed by Digits.getFloat.
        xShift = Digits.getFloat(n.get("x_shift").asText());
        yShift = Digits.getFloat(n.get("y_shift").asText());
        scale = Digits.getFloat(n.get("scale").asText());
    }
}
