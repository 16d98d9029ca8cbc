/*
 * Singleton persistence contract that saves bot settings under a plugin class and finds them by
 * that class.
 */
package org.ralrivex.tgbots.nursery.service;

import java.util.List;

import org.ralrivex.fairhttp.service.api.helpers.Singleton;
import org.ralrivex.tgbots.nursery.model.BotSettings;

public interface Storage extends Singleton {
    void saveBot(String cls, BotSettings b);
    List<BotSettings> findBotsByCls(String cls);
}
