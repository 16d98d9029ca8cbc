/*
 * Drives the plug-in endpoints over HTTP: listing, uploading and deleting jars. The tests check
 * the jar folder and the bots that an upload starts or a removal stops. Bot events come from
 * TestBot's queues, and Service provides the running nursery, the folder and the jars built from
 * single classes.
 */
package org.ralrivex.tgbots.nursery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.ralrivex.fairhttp.Fair;
import org.ralrivex.helpers.std.MimeType;

class PluginsTest {

	/**
	 * The listing is HTML table rows, one per bot class.
	 */
	private static String list() {
		return Fair.url(Service.url + "/api/plugins").get().asString();
	}

	private static void upload(String name, Class<?> cls) throws Exception {
		Fair.url(Service.url + "/api/plugin").future()
				.multipart(name, "file", new MimeType("application/java-archive"), Service.jar(cls)).post();
	}

	/**
	 * The class name travels in the query string, so it is URL-encoded; the response body is
	 * discarded.
	 */
	private static void delete(String cls) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(Service.url + "/api/plugin?cls="
				+ URLEncoder.encode(cls, StandardCharsets.UTF_8))).DELETE().build();
		HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding());
	}

	@Test
	void listsTheBotClassesOfTheJarsInTheFolder() {
		assertTrue(list().startsWith("<tr><td>" + TestBot.Stored.class.getName() + "</td>"));
	}

	@Test
	void uploadedJarIsSavedListedAndStartsItsStoredBots() throws Exception {
		// The bot is saved before the upload so that loading the jar finds it and starts it.
		Service.storage().saveBot(TestBot.Uploaded.class.getName(), Service.bot("uploaded", "200:up", true));
		upload("up.jar", TestBot.Uploaded.class);
		// Uploading the same name twice keeps both files, and the second one gets " (1)" before
		// the extension.
		upload("up.jar", TestBot.Uploaded.class);
		assertTrue(Files.exists(Service.jars.resolve("up.jar")));
		assertTrue(Files.exists(Service.jars.resolve("up (1).jar")));
		assertTrue(list().contains("<td>" + TestBot.Uploaded.class.getName() + "</td>"));
		// Its webhook was set on upload: the user's text reaches it.
		Service.fromUser("200:up", "{'message':{'from':{'id':7},'text':'hello'}}");
		assertEquals("hello", TestBot.next("uploaded", 5000).get(2));
	}

	@Test
	void deletedPluginShutsItsBotsDownAndIsUnlisted() throws Exception {
		String cls = TestBot.Deleted.class.getName();
		Service.storage().saveBot(cls, Service.bot("deleted", "300:del", true));
		upload("del.jar", TestBot.Deleted.class);
		assertTrue(list().contains(cls));
		delete(cls);
		// Removal calls the bot's shutdown, which TestBot records as an event.
		assertEquals("shutdown", TestBot.next("deleted", 5000).get(0));
		assertFalse(Files.exists(Service.jars.resolve("del.jar")));
		assertFalse(list().contains(cls));
		Service.fromUser("300:del", "{'message':{'from':{'id':7},'text':'still there?'}}");
		// Once removed, the bot receives nothing, so no event arrives within half a second.
		assertNull(TestBot.next("deleted", 500));
	}

	@Test
	void emptyClassAndNamesOutsideTheFolderChangeNothing() throws Exception {
		String before = list();
		delete("");
		// A name leading out of the folder is rejected: the listing stays unchanged, and the
		// parent folder gets no file.
		upload("../outside.jar", TestBot.Deleted.class);
		assertEquals(before, list());
		assertFalse(Files.exists(Service.jars.resolveSibling("outside.jar")));
	}
}
