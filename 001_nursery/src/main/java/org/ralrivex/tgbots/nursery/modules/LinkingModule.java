/*
 * Wires the service at startup: it binds each service interface to its implementation, gives
 * Nursery the webhook URL pattern, and registers four HTTP routes. The bindings must come first,
 * because the DI.gain(Nursery.class) call after them resolves the bound NurseryImpl. The /api
 * routes call WebUIController, while /updates/:botId passes the Telegram JSON body to TgInput.
 */
package org.ralrivex.tgbots.nursery.modules;

import com.typesafe.config.Config;

import org.ralrivex.fairhttp.errors.BodyReadError;
import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.fairhttp.service.api.helpers.Preloaded;
import org.ralrivex.fairhttp.service.http.Response;
import org.ralrivex.tgbots.nursery.controller.TgInput;
import org.ralrivex.tgbots.nursery.controller.WebUIController;
import org.ralrivex.tgbots.nursery.service.JarManager;
import org.ralrivex.tgbots.nursery.service.Nursery;
import org.ralrivex.tgbots.nursery.service.Storage;
import org.ralrivex.tgbots.nursery.service.TokenService;
import org.ralrivex.tgbots.nursery.service.impl.JarDirLoader;
import org.ralrivex.tgbots.nursery.service.impl.NurseryImpl;
import org.ralrivex.tgbots.nursery.service.impl.StorageImpl;
import org.ralrivex.tgbots.nursery.service.impl.TokenServiceImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.ralrivex.fairhttp.service.api.helpers.Route.Method.DELETE;
import static org.ralrivex.fairhttp.service.api.helpers.Route.Method.GET;
import static org.ralrivex.fairhttp.service.api.helpers.Route.Method.POST;
import static org.ralrivex.fairhttp.service.api.helpers.Route.sync;

public class LinkingModule implements Preloaded {
    private static final Logger logger = LoggerFactory.getLogger("Routes");

    @Override
    public void configure(Config config) {
        DI.bind(Storage.class, StorageImpl.class);
        DI.bind(JarManager.class, JarDirLoader.class);
        DI.bind(Nursery.class, NurseryImpl.class);
        DI.bind(TokenService.class, TokenServiceImpl.class);

        // With a base value B, the pattern is "B/updates/%s", whose last segment lines up with the
        // :botId segment of the update route below.
        DI.gain(Nursery.class).setUpdatesUrl(config.getString("nursery.self_base_url") + "/updates/%s");

        DI.endpoints(
                sync(GET, "/api/plugins", (request, pathMap) -> DI.gain(WebUIController.class).listPlugins()),
                sync(DELETE, "/api/plugin", (request, pathMap) -> DI.gain(WebUIController.class).deletePlugin(request.queryParam("cls"))),
                sync(POST, "/api/plugin", (request, pathMap) -> {
                    // A BodyReadError becomes a 500 carrying the error message and is logged with
                    // the route; other exceptions are not caught here.
                    try {
                        return DI.gain(WebUIController.class).addPlugin(request.bodyMultiForm());

                    } catch (BodyReadError e) {
                        logger.error("Cant handle 'POST /api/plugin' :: " + e.getMessage(), e);
                        return Response.ServerError(e.getMessage());
                    }
                }),
                sync(POST, "/updates/:botId", (request, pathMap) -> {
                    try {
                        // The botId path segment is cast to String and passed on as the bot name.
                        return DI.gain(TgInput.class).onRequest(request.bodyJson(), (String) pathMap.get("botId"));

                    } catch (BodyReadError e) {
                        logger.error("Cant handle 'POST /updates/" + pathMap.get("botId") + "' :: " + e.getMessage(), e);
                        return Response.ServerError(e.getMessage());
                    }
                })
        );
    }
}
