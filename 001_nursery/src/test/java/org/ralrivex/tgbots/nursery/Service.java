package org.ralrivex.tgbots.nursery;

import botapi.BotApiStandIn;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.ralrivex.fairhttp.Fair;
import org.ralrivex.fairhttp.flow.FairResponse;
import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.fairhttp.service.tools.Json;
import org.ralrivex.tgbots.nursery.model.BotSettings;
import org.ralrivex.tgbots.nursery.modules.BatisModule;
import org.ralrivex.tgbots.nursery.modules.LinkingModule;
import org.ralrivex.tgbots.nursery.service.Storage;
import org.ralrivex.tgbots.nursery.service.impl.StorageImpl;

/**
 * The nursery as Main starts it, once for all tests, against the Bot API stand-in, with a plug-in
 * jar of TestBot.Stored and one stored enabled bot, "stored", whose token is STORED.
 */
final class Service {
	static final String STORED = "100:stored";
	static final BotApiStandIn botApi;
	static final String url;
	static final Path jars;
	static final Config config;

	static {
		try {
			botApi = new BotApiStandIn(0);
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			url = "http://127.0.0.1:" + port;
			jars = Files.createTempDirectory("plugins");
			Files.write(jars.resolve("testbot.jar"), jar(TestBot.Stored.class));
			config = ConfigFactory.parseMap(Map.of("http.port", port, "nursery.jars_path", jars.toString(),
					"nursery.api_base_url", "http://127.0.0.1:" + botApi.port(), "nursery.self_base_url", url))
					.withFallback(ConfigFactory.load());
			try (var db = DriverManager.getConnection(config.getString("db.url"), config.getString("db.user"),
					config.getString("db.password"))) {
				db.createStatement().execute("delete from bots");
			}
			// The stored bot has to be in the table before the start, which the database module opens.
			DI.bind(Config.class, config);
			new BatisModule().configure(config);
			DI.gain(StorageImpl.class).saveBot(TestBot.Stored.class.getName(), bot("stored", STORED, true));
			Fair.start(config, new LinkingModule());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private Service() {
	}

	static Storage storage() {
		return DI.gain(Storage.class);
	}

	static BotSettings bot(String name, String token, boolean enabled) {
		BotSettings b = new BotSettings();
		b.name = name;
		b.token = token;
		b.enabled = enabled;
		return b;
	}

	/** A jar holding the class, as a plug-in. */
	static byte[] jar(Class<?> cls) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(out)) {
			String entry = cls.getName().replace('.', '/') + ".class";
			jar.putNextEntry(new JarEntry(entry));
			jar.write(cls.getClassLoader().getResourceAsStream(entry).readAllBytes());
		}
		return out.toByteArray();
	}

	/** The user's side of the stand-in: an update to the bot of this token. */
	static FairResponse fromUser(String token, String update) {
		return Fair.url("http://127.0.0.1:" + botApi.port() + "/user/" + token).post(Json.parse(update.replace('\'', '"')));
	}

	static com.fasterxml.jackson.databind.JsonNode chat(String token, long chatId) {
		return Fair.url("http://127.0.0.1:" + botApi.port() + "/user/" + token + "/" + chatId).get().asJson();
	}
}
