/*
 * Turns each Telegram update, parsed as JSON, into a call on the Nursery service for the bot named
 * in the request. Callback queries, slash commands, plain text and the first matching media kind
 * are each handed to Nursery on a separate async task. The HTTP reply is therefore always an
 * immediate ok, whatever happens later. Updates carrying none of these keys are dropped.
 */
package org.ralrivex.tgbots.nursery.controller;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.CompletableFuture;

import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.fairhttp.service.api.Controller;
import org.ralrivex.fairhttp.service.http.Response;
import org.ralrivex.tgbots.nursery.service.Nursery;
import org.ralrivex.tgbots.sdk.model.TgUser;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.ralrivex.helpers.Texts.notNull;

public class TgInput extends Controller {
    private static final Logger logger = LoggerFactory.getLogger(Controller.class);

    private final Nursery nursery;

    public TgInput() {
        nursery = DI.gain(Nursery.class);
    }

    /**
     * botName is the path segment of the update route; a null body still returns ok, so nothing is
     * dispatched and no error is signalled.
     */
    public Response onRequest(JsonNode node, String botName) {
        if (node == null) {
            return ok();
        }

        logger.debug("Incoming message:\n" + node.toPrettyString());

        if (node.has("callback_query")) {
            JsonNode cbNode = node.get("callback_query");
            TgUser user = new TgUser(cbNode.get("from"));
            // The user is parsed on the request thread, while id, data and message are read inside
            // the task.
            CompletableFuture.runAsync(() -> nursery.onCallbackQuery(cbNode.get("id").asLong(), cbNode.get("data").asText(), cbNode.get("message"), user, botName));

        } else if (node.has("message")) {
            JsonNode msg = node.get("message");
            TgUser user = new TgUser(msg.get("from"));

            if (msg.has("text")) {
                // Removes the bot mention with its trailing space, so "/start @nursery arg" with
                // botName "nursery" becomes "/start arg".
                String t = notNull(msg.get("text").asText()).replace("@" + botName + " ", "");

                // Blank text and a lone "/" are ignored; anything else starting with "/" is a
                // command.
                if (!t.isBlank() && !t.equals("/")) {
                    if (t.startsWith("/"))
                        CompletableFuture.runAsync(() -> nursery.onCommand(msg.get("message_id").asLong(), t, user, msg, botName));
                    else
                        CompletableFuture.runAsync(() -> nursery.onText(msg.get("message_id").asLong(), t, user, msg, botName));
                }

            } else {
                // The declaration order of MediaType decides which kind wins when a message has
                // several, since break stops after the first.
                for (MediaType t : MediaType.values())
                    if (msg.has(t.getParamName())) {
                        CompletableFuture.runAsync(() -> nursery.onMedia(msg.get("message_id").asLong(), t, msg.get(t.getParamName()), user, msg, botName));
                        break;
                    }
            }
        }

        return ok();
    }
}
