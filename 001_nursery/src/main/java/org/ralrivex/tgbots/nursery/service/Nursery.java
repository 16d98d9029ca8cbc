/*
 * Contract the rest of the service calls: TgInput feeds updates through the on* methods,
 * WebUIController lists, deletes and adds plugins, and LinkingModule sets the updates URL once at
 * startup. Each on* call carries the bot name taken from the update path.
 */
package org.ralrivex.tgbots.nursery.service;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.ralrivex.fairhttp.service.api.helpers.EagerSingleton;
import org.ralrivex.tgbots.nursery.model.BotSettings;
import org.ralrivex.tgbots.nursery.model.dto.PluginDto;
import org.ralrivex.tgbots.sdk.model.TgUser;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;
import org.ralrivex.tgbots.sdk.throwz.BotException;

/**
 * The main plugin manager
 */
public interface Nursery extends EagerSingleton {
    /**
     * Starts one bot from its settings and plugin JAR, and may fail with BotException.
     */
    void initBot(BotSettings settings, JarManager.BotJarFile jarFile) throws BotException;

    void onCallbackQuery(long id, String data, JsonNode message, TgUser user, String botName);

    void onCommand(long messageId, String data, TgUser user, JsonNode message, String botName);

    void onText(long messageId, String data, TgUser user, JsonNode message, String botName);

    void onMedia(long messageId, MediaType type, JsonNode json, TgUser user, JsonNode message, String botName);

    void setUpdatesUrl(String updatesUrl);

    List<PluginDto> listPlugins();

    void deletePlugin(String cls);

    void addPlugin(String fileName, byte[] data);
}
