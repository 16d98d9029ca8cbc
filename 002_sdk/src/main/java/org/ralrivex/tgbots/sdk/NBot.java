/*
 * Base class for bots. The constructor ignores its name, config and depot arguments, so a subclass
 * has to keep what it needs itself. Every handler for callback queries, commands, text and media
 * is empty by default, as is shutdown, so subclasses override only the ones they use.
 */
package org.ralrivex.tgbots.sdk;

import com.fasterxml.jackson.databind.JsonNode;
import com.typesafe.config.Config;

import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.TgUser;
import org.ralrivex.tgbots.sdk.throwz.BotException;

public abstract class NBot {

	public NBot(String botName, Config config, BotsDepot depot) throws BotException {

	}

	public void onCallbackQuery(long queryId, String queryData, TgUser user, JsonNode message) throws BotException {
	}

	public void onCommand(long messageId, String cmd, TgUser user, JsonNode message) throws BotException {
	}

	public void onText(long messageId, String text, TgUser user, JsonNode message) throws BotException {
	}

	public void onMedia(long messageId, TgMedia media, TgUser user, JsonNode message) throws BotException {
	}

	public void shutdown() {
	}
}
