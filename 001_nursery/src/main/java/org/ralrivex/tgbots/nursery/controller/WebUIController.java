/*
 * Backs a web page that manages plugin JARs, returning htmx fragments and headers and delegating
 * every action to Nursery. listPlugins renders table rows, deletePlugin drops a plugin by class,
 * and addPlugin forwards uploaded JAR parts.
 */
package org.ralrivex.tgbots.nursery.controller;

import java.util.Locale;
import java.util.stream.Collectors;

import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.fairhttp.service.api.Controller;
import org.ralrivex.fairhttp.service.http.Response;
import org.ralrivex.fairhttp.service.tools.MultiForm;
import org.ralrivex.tgbots.nursery.service.Nursery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.ralrivex.helpers.Texts.isEmpty;
import static org.ralrivex.helpers.Texts.notNull;

public class WebUIController extends Controller {
    private static final Logger logger = LoggerFactory.getLogger(WebUIController.class);

    private final Nursery nursery;

    public WebUIController() {
        nursery = DI.gain(Nursery.class);
    }

    /**
     * Each PluginDto becomes one row with its class and a link that issues DELETE
     * /api/plugin?cls=<class>; botCount is not shown, and an empty list gives an empty body.
     */
    public Response listPlugins() {
        return ok(nursery.listPlugins().stream()
                .map(p -> "<tr>" +
                        "<td>" + p.cls + "</td>" +
                        "<td><a href=\"#\" hx-delete='/api/plugin?cls=" + p.cls + "' class=\"btn icon btn-danger\"><i class=\"bi bi-x\"></i></a></tr>"
                ).collect(Collectors.joining()));
    }

    public Response deletePlugin(String cls) {
        if (!isEmpty(cls))
            nursery.deletePlugin(cls);
        return ok();
    }

    public Response addPlugin(MultiForm form) {
        // -1 marks a null form, keeping it apart from an empty one.
        logger.debug("Got request, multiform size: " + (form == null ? -1 : form.size()));
        if (form != null && !form.isEmpty()) {
            form.values().forEach(part -> {
                // The ROOT-locale lowercase makes "Bot.JAR" match on any default locale; parts
                // whose value lacks the suffix are skipped.
                if (notNull(part.value).toLowerCase(Locale.ROOT).endsWith(".jar")) {
                    logger.debug("Found JAR: " + part.value + ": " + part.data.length + " bytes");
                    nursery.addPlugin(part.value, part.data);
                }
            });
        }

        logger.debug("Handle plugins finished");

        // Replies 204 with the htmx HX-Trigger header, raising a "newPlugin" event on the page
        // even when no JAR was found.
        return Response.NoContent().withHeader("HX-Trigger", "newPlugin");
    }
}
