/*
 * Plugin summary by class and bot count; the empty constructor leaves null and 0.
 */
package org.ralrivex.tgbots.nursery.model.dto;

public class PluginDto {
    public String cls;
    public int botCount;

    public PluginDto(String cls, int botCount) {
        this.cls = cls;
        this.botCount = botCount;
    }

    public PluginDto() {
    }
}
