/*
 * Plain bot record; isValid only requires name and token to be non-empty.
 */
package org.ralrivex.tgbots.nursery.model;

import static org.ralrivex.helpers.Texts.noneEmpty;

public class BotSettings {
    public String cls;
    public String name;
    public String token;
    public String config;
    public boolean enabled;

    public boolean isValid() {
        return noneEmpty(this.name, this.token);
    }
}
