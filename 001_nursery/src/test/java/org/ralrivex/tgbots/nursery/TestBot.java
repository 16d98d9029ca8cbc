/*
 * Each subclass is a separate plug-in class, and the nursery builds one instance per bot. The
 * constructor records the depot and the event queue under the bot's name. Handlers append one list
 * per event to that queue, and tests take the lists with next. Tests and bots meet through the two
 * static maps, whichever side comes first.
 */
package org.ralrivex.tgbots.nursery;

import com.fasterxml.jackson.databind.JsonNode;
import com.typesafe.config.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.ralrivex.tgbots.sdk.BotsDepot;
import org.ralrivex.tgbots.sdk.NBot;
import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.TgUser;
import org.ralrivex.tgbots.sdk.throwz.BotException;

/**
 * The plug-ins of the tests, one class a test: each records what reaches its bots by name.
 */
public abstract class TestBot extends NBot {
	/**
	 * Keyed by bot name, so a test may wait on a queue before its bot exists; computeIfAbsent on
	 * both sides makes them share one queue.
	 */
	static final Map<String, BlockingQueue<List<Object>>> events = new ConcurrentHashMap<>();
	static final Map<String, BotsDepot> depots = new ConcurrentHashMap<>();
	private final BlockingQueue<List<Object>> mine;

	public TestBot(String botName, Config config, BotsDepot depot) throws BotException {
		super(botName, config, depot);
		depots.put(botName, depot);
		// A bot built again under the same name keeps appending to the earlier queue.
		mine = events.computeIfAbsent(botName, n -> new LinkedBlockingQueue<>());
	}

	/** The next event of this bot, or null when none comes within the wait. */
	static List<Object> next(String botName, long millis) throws InterruptedException {
		// poll gives null when the wait ends with the queue still empty.
		return events.computeIfAbsent(botName, n -> new LinkedBlockingQueue<>()).poll(millis, TimeUnit.MILLISECONDS);
	}

	@Override
	public void onCallbackQuery(long queryId, String queryData, TgUser user, JsonNode message) {
		// List.of rejects null elements, so a handler called with a null user or message throws
		// instead of recording.
		mine.add(List.of("callback", queryId, queryData, user, message));
	}

	@Override
	public void onCommand(long messageId, String cmd, TgUser user, JsonNode message) {
		mine.add(List.of("command", messageId, cmd, user, message));
	}

	@Override
	public void onText(long messageId, String text, TgUser user, JsonNode message) {
		mine.add(List.of("text", messageId, text, user, message));
	}

	@Override
	public void onMedia(long messageId, TgMedia media, TgUser user, JsonNode message) {
		mine.add(List.of("media", messageId, media, user, message));
	}

	@Override
	public void shutdown() {
		mine.add(List.of("shutdown"));
	}

	public static class Stored extends TestBot {
		public Stored(String botName, Config config, BotsDepot depot) throws BotException {
			super(botName, config, depot);
		}
	}

	public static class Uploaded extends TestBot {
		public Uploaded(String botName, Config config, BotsDepot depot) throws BotException {
			super(botName, config, depot);
		}
	}

	public static class Deleted extends TestBot {
		public Deleted(String botName, Config config, BotsDepot depot) throws BotException {
			super(botName, config, depot);
		}
	}
}
