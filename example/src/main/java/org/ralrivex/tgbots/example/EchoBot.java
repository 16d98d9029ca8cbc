/*
 * Overrides four NBot callbacks: a /start command, a keyboard press, plain text and media. Each
 * handler uses the one connector taken from the depot at construction. Each connector call goes
 * through call(), which turns the checked ApiException into the BotException the handlers declare.
 * A press brings both the query id and the message that held the keyboard, so the handler can
 * answer the first and edit the second.
 */
package org.ralrivex.tgbots.example;

import com.fasterxml.jackson.databind.JsonNode;
import com.typesafe.config.Config;

import org.ralrivex.tgbots.sdk.ApiConnector;
import org.ralrivex.tgbots.sdk.ApiConnector.Button;
import org.ralrivex.tgbots.sdk.ApiConnector.Keyboard;
import org.ralrivex.tgbots.sdk.ApiConnector.MediaMessage;
import org.ralrivex.tgbots.sdk.ApiConnector.ReactionMessage;
import org.ralrivex.tgbots.sdk.ApiConnector.TextMessage;
import org.ralrivex.tgbots.sdk.BotsDepot;
import org.ralrivex.tgbots.sdk.NBot;
import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.TgUser;
import org.ralrivex.tgbots.sdk.throwz.ApiException;
import org.ralrivex.tgbots.sdk.throwz.BotException;

/**
 * The example plug-in: /start offers two buttons, a press is answered and its message edited, text
 * is echoed and media is sent back by reference.
 */
public class EchoBot extends NBot {
	private final ApiConnector api;

	public EchoBot(String botName, Config config, BotsDepot depot) throws BotException {
		super(botName, config, depot);
		this.api = depot.getApi();
	}

	@Override
	public void onCommand(long messageId, String cmd, TgUser user, JsonNode message) throws BotException {
		if (cmd.startsWith("/start"))
			call(() -> api.sendText(new TextMessage("Hello, pick one", null,
					new Keyboard(new Button("Yes", "yes"), new Button("No", "no")), user.id)));
	}

	@Override
	public void onCallbackQuery(long queryId, String queryData, TgUser user, JsonNode message) throws BotException {
		call(() -> {
			api.sendReaction(new ReactionMessage(queryId, "Got " + queryData));
			api.editText(new TextMessage("You picked " + queryData, null, null, message.get("chat").get("id").asLong()),
					message.get("message_id").asLong());
			// Call must yield a long, and this lambda makes two calls, so their results are
			// dropped and 0 stands as the return value.
			return 0;
		});
	}

	@Override
	public void onText(long messageId, String text, TgUser user, JsonNode message) throws BotException {
		// The reply goes to user.id in the chat-id position that the press handler fills with the
		// message's chat id.
		call(() -> api.sendText(new TextMessage(text, null, null, user.id)));
	}

	@Override
	public void onMedia(long messageId, TgMedia media, TgUser user, JsonNode message) throws BotException {
		call(() -> api.sendMedia(new MediaMessage(media, media.caption, null, null, user.id)));
	}

	/**
	 * A long-returning action that may throw ApiException, so connector calls can be passed
	 * straight in as lambdas.
	 */
	private interface Call {
		long run() throws ApiException;
	}

	private static void call(Call call) throws BotException {
		try {
			call.run();
		} catch (ApiException e) {
			throw new BotException(e);
		}
	}
}
