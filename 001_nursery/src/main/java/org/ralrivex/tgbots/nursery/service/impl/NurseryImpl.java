/*
 * Manages plugin bot classes and the bot instances built from them, keyed by bot name: botLib
 * holds every constructed bot, while runtime holds only the enabled ones whose webhook has been
 * registered. Incoming updates are routed only to runtime bots. On construction, and again when a
 * plugin is uploaded, each stored bot of each class is initialized. initBot builds the bot by
 * reflection with its name, its parsed config and a Depot. The Depot carries an ApiConnector that
 * checks every ApiImpl reply, and a factory for per-bot Hikari data sources registered in DI.
 */
package org.ralrivex.tgbots.nursery.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.zaxxer.hikari.HikariConfig;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.ibatis.session.Configuration;
import org.ralrivex.fairhttp.Fair;
import org.ralrivex.fairhttp.flow.FairResponse;
import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.fairhttp.service.tools.MapperProvider;
import org.ralrivex.helpers.Texts;
import org.ralrivex.helpers.gears.Either;
import org.ralrivex.tgbots.nursery.model.BotSettings;
import org.ralrivex.tgbots.nursery.model.dto.PluginDto;
import org.ralrivex.tgbots.nursery.service.JarManager;
import org.ralrivex.tgbots.nursery.service.JarManager.BotJarFile;
import org.ralrivex.tgbots.nursery.service.Nursery;
import org.ralrivex.tgbots.nursery.service.Storage;
import org.ralrivex.tgbots.nursery.tools.IOHelper;
import org.ralrivex.tgbots.sdk.ApiConnector;
import org.ralrivex.tgbots.sdk.BotsDepot;
import org.ralrivex.tgbots.sdk.DbConnector;
import org.ralrivex.tgbots.sdk.NBDbDataSource;
import org.ralrivex.tgbots.sdk.NBot;
import org.ralrivex.tgbots.sdk.model.TgMedia;
import org.ralrivex.tgbots.sdk.model.TgUser;
import org.ralrivex.tgbots.sdk.model.enums.MediaType;
import org.ralrivex.tgbots.sdk.throwz.ApiException;
import org.ralrivex.tgbots.sdk.throwz.BotException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NurseryImpl implements Nursery {
	private static final Logger logger = LoggerFactory.getLogger(Nursery.class);
	/**
	 * Every constructed bot by name, whether enabled or not; instances stay here when a bot is
	 * disabled.
	 */
	private final ConcurrentMap<String, NBot> botLib;
	/**
	 * The enabled subset of botLib; only bots in this map receive updates.
	 */
	private final ConcurrentMap<String, NBot> runtime;
	private final Storage storage = DI.gain(StorageImpl.class);
	private final JarManager jarManager = DI.gain(JarManager.class);
	/**
	 * A TreeSet, so BotJarFile must be comparable, and add or remove match entries by compareTo.
	 */
	private final SortedSet<BotJarFile> availableClasses;
	private final AtomicReference<String> selfUrl;
	private final String apiBase = DI.gain(Config.class).getString("nursery.api_base_url");

	public NurseryImpl() {
		this.botLib = new ConcurrentHashMap<>(8);
		this.runtime = new ConcurrentHashMap<>(8);
		this.availableClasses = new TreeSet<>();
		// Taken from the config before the stored bots register their webhooks. setUpdatesUrl
		// ignores empty values, so a URL once set is kept.
		this.selfUrl = new AtomicReference<>(DI.gain(Config.class).getString("nursery.self_base_url") + "/updates/%s");
		jarManager.listAvailable().forEach(jar -> {
			availableClasses.add(jar);
			storage.findBotsByCls(jar.botClass).forEach(bs -> {
				// Errors are caught for each bot, so one bad bot does not stop the others or the
				// constructor.
				try {
					initBot(bs, jar);
				} catch (BotException e) {
					logger.error("Cant init '" + bs.name + "' bot from '" + jar.botClass + "' :: " + e.getMessage(), e);
				}
			});
		});
	}

	@Override
	public void setUpdatesUrl(String url) {
		if (!Texts.isEmpty(url)) {
			this.selfUrl.set(url);
		}
	}

	@Override
	public List<PluginDto> listPlugins() {
		return availableClasses.stream()
		  .map(j -> {
				  PluginDto d = new PluginDto();
				  // botCount is the jar's own counter, raised and lowered by initBot as bots enter
				  // and leave runtime.
				  d.botCount = j.countBots();
				  d.cls = j.botClass;
				  return d;
			  }
		  )
		  .collect(Collectors.toList());
	}

	@Override
	public void deletePlugin(String clsName) {
		// An unknown class name makes the call a no-op.
		BotJarFile jar = availableClasses.stream().filter(c -> c.botClass.equals(clsName)).findAny().orElse(null);
		if (jar == null) {
			return;
		}
		try {
			// Every bot whose class is the plugin class or a subclass of it is taken out of
			// runtime first, so no more updates reach it, and is then shut down; the loop runs
			// over a copy of the names.
			if (!botLib.isEmpty()) {
				@SuppressWarnings("unchecked") Class<NBot> cls = (Class<NBot>) Class.forName(jar.botClass, true, IOHelper.loader);
				List<String> keys = new ArrayList<>(botLib.keySet());
				for (String botName : keys) {
					if (cls.isAssignableFrom(botLib.get(botName).getClass())) {
						runtime.remove(botName);
						botLib.remove(botName).shutdown();
					}
				}
			}
			// The jar stays listed if deleting the file throws.
			Files.deleteIfExists(jar.path);
			availableClasses.remove(jar);
		} catch (Exception e) {
			logger.error("Cant delete plugin '" + clsName + "' :: " + e.getMessage(), e);
		}
	}

	@Override
	public void addPlugin(String name, byte [] data) {
		List<BotJarFile> jars = jarManager.addPlugin(name, data);
		// Only the first bot class found in the new jar is registered; a null or empty result adds
		// nothing.
		BotJarFile jar = jars == null || jars.isEmpty() ? null : jars.get(0);
		if (jar != null) {
			availableClasses.add(jar);
			storage.findBotsByCls(jar.botClass).forEach(bs -> {
				try {
					initBot(bs, jar);
				} catch (BotException e) {
					logger.error("Cant init '" + bs.name + "' bot from '" + jar.botClass + "' :: " + e.getMessage(), e);
				}
			});
		}
	}

	@Override
	public void initBot(BotSettings settings, BotJarFile jar) throws BotException {
		if (settings == null || !settings.isValid() || jar == null) {
			throw new BotException("Null settings or bot, stop initialization");
		}
		// A bot is constructed only once per name; later calls keep the existing instance and only
		// change its enabled state and stored settings.
		if (!botLib.containsKey(settings.name)) {
			try {
				@SuppressWarnings("unchecked") Class<NBot> cls = (Class<NBot>) Class.forName(jar.botClass, true, IOHelper.loader);
				// Kept apart: saving the settings below replaces their token with its encrypted form.
				String token = settings.token;
				// With apiBase "B" and token "T" the prefix is "B/botT/", to which ApiImpl appends
				// method names.
				ApiImpl api = new ApiImpl(apiBase + "/bot" + token + "/");
				// Empty settings text gives an empty Config instead of a parse error.
				Config cfg = Texts.isEmpty(settings.config) ? ConfigFactory.empty() : ConfigFactory.parseString(settings.config);
				// Opens one data source per request: the pool is registered in DI under bot name +
				// "-" + source name, e.g. "shop-main", and the returned DbConnector works on the
				// MyBatis Configuration under that same name. A failure is logged and returned as
				// Right.
				Function<NBDbDataSource, Either<DbConnector, Throwable>> exch = dsd -> {
					String n = settings.name + "-" + Texts.notNull(dsd.dsName());
					try {
						HikariConfig hc = new HikariConfig();
						hc.setUsername(dsd.getUser());
						hc.setPassword(dsd.getPass());
						hc.setJdbcUrl(dsd.getUrl());
						hc.setDriverClassName(dsd.getDriver());
						DI.hikariDataSource(n, hc);
						return Either.Left(new DbConnector() {
							public <A> void addMapper(Class<A> cls) {
								// A mapper is added to the MyBatis config and also bound to a
								// provider, which is what lets getMapper fetch it from DI by that
								// name.
								DI.gain(n, Configuration.class).addMapper(cls);
								DI.bindProvider(n, cls, new MapperProvider(n, cls));
							}

							public void addTypeHandler(Class<?> clas) {
								DI.gain(n, Configuration.class).getTypeHandlerRegistry().register(clas);
							}

							public void addAlias(String alias, Class<?> cls) {
								DI.gain(n, Configuration.class).getTypeAliasRegistry().registerAlias(alias, cls);
							}

							public void addAlias(String alias, String cls) {
								DI.gain(n, Configuration.class).getTypeAliasRegistry().registerAlias(alias, cls);
							}

							public void addSimpleAlias(Class<?> cls) {
								DI.gain(n, Configuration.class).getTypeAliasRegistry().registerAlias(cls);
							}

							public <M> M getMapper(Class<M> cls) {
								return DI.gain(n, cls);
							}
						});
					} catch (Exception e) {
						logger.error(settings.name + " ignition ds['" + dsd.dsName() + "'] error: " + e.getMessage(), e);
						return Either.Right(e);
					}
				};
				// The bot class needs a (String, Config, BotsDepot) constructor; without one the
				// reflection error ends up as a BotException.
				botLib.put(
				  settings.name,
				  cls.getDeclaredConstructor(String.class, Config.class, BotsDepot.class)
					.newInstance(
					  settings.name,
					  cfg,
					  new Depot(new ApiConnector() {
						  // Accepts only a non-empty reply that parses as JSON with "ok" true;
						  // otherwise it logs the call trace and throws, using the API's
						  // description when there is one, e.g. {"ok":false,"description":"Bad
						  // Request"} gives ApiException("Bad Request").
						  private FairResponse checkSuccess(FairResponse r) throws ApiException {
							  if (r != null && !Texts.isEmpty(r.asString())) {
								  JsonNode js = r.asJson();
								  if (js == null) {
									  logger.error(r.callData.trace());
									  throw new ApiException("Reply is not a json");
								  }
								  if (!js.has("ok") || !js.get("ok").asBoolean()) {
									  logger.error(r.callData.trace());
									  throw new ApiException(js.has("description") ? js.get("description").asText(): "Call is not ok");
								  }
								  return r;
							  } else {
								  if (r != null) {
									  logger.error(r.callData.trace());
								  }
								  throw new ApiException("Reply is null");
							  }
						  }

						  public JsonNode getUpdates(long offset) throws ApiException {
							  return checkSuccess(api.getUpdates(offset)).asJson().get("result");
						  }

						  public byte [] downloadFile(String refId) throws ApiException {
							  // Two calls: the checked getFile reply supplies file_path, then a
							  // GET on apiBase + "/file/bot" + token + "/" + file_path returns the
							  // bytes; that second reply is not checked.
							  return Fair.url(apiBase + "/file/bot" + token + "/" + checkSuccess(api.downloadFile(refId)).asJson().get("result").get("file_path").asText()).get().body;
						  }

						  public long sendText(TextMessage message) throws ApiException {
							  // Returns the id of the sent message, read from result.message_id.
							  return checkSuccess(api.sendText(message)).asJson().get("result").get("message_id").asLong();
						  }

						  public long sendMedia(MediaMessage message) throws ApiException {
							  return checkSuccess(api.sendMedia(message)).asJson().get("result").get("message_id").asLong();
						  }

						  public void editText(TextMessage message, long editMessageId) throws ApiException {
							  checkSuccess(api.editText(message, editMessageId));
						  }

						  public void editMedia(MediaMessage message, long editMessageId) throws ApiException {
							  checkSuccess(api.editMedia(message, editMessageId));
						  }

						  public void sendReaction(ReactionMessage message) throws ApiException {
							  checkSuccess(api.sendReaction(message));
						  }

						  public void dropMessage(long messageId, Chat target) throws ApiException {
							  checkSuccess(api.dropMessage(messageId, target));
						  }

						  public void updateReplyMarkup(long messageId, Keyboard replyMarkup, Chat chat) throws ApiException {
							  checkSuccess(api.updateReplyMarkup(messageId, replyMarkup, chat));
						  }
					  },
					  exch)
					)
				);
			} catch (Exception e) {
				logger.error("Cant init bot '" + settings.name + "' :: " + e.getMessage(), e);
				throw new BotException(e);
			}
		}
		// The webhook is registered only when an enabled bot is not yet in runtime; a reply
		// without both "ok" and "result" true throws, leaving the bot out of runtime and its
		// settings unsaved.
		if (settings.enabled && !runtime.containsKey(settings.name)) {
			// Uses selfUrl as it is at this moment, formatted with the bot's name.
			JsonNode jn = Fair.url(String.format("%s/bot%s/setwebhook", apiBase, settings.token)).form("url", String.format(selfUrl.get(), settings.name)).post().asJson();
			if (jn == null || !jn.path("ok").asBoolean() || !jn.path("result").asBoolean()) {
				throw new BotException("Cant register updates webhook:\n" + (jn == null ? "no json reply" : jn.toPrettyString()));
			}
			runtime.put(settings.name, botLib.get(settings.name));
			// The jar counter rises only when the bot actually enters runtime, so listPlugins
			// counts running bots.
			jar.incBots();
		} else if (!settings.enabled && runtime.remove(settings.name) != null) {
			jar.decBots();
		}

		// Reached only when every step above succeeded, so a failed initialization never stores
		// the settings.
		storage.saveBot(jar.botClass, settings);
	}

	@Override
	public void onCallbackQuery(long queryId, String queryData, JsonNode message, TgUser user, String botName) {
		// Updates for disabled or unknown bots are dropped without a log line.
		NBot bot = getBot(botName);
		if (bot == null) {
			return;
		}
		try {
			bot.onCallbackQuery(queryId, queryData, user, message);
		} catch (Exception e) {
			logger.error("onCallback bot '" + botName + "' :: " + e.getMessage(), e);
		}
	}

	@Override
	public void onCommand(long messageId, String cmd, TgUser user, JsonNode message, String botName) {
		NBot bot = getBot(botName);
		if (bot == null) {
			return;
		}
		try {
			bot.onCommand(messageId, cmd, user, message);
		} catch (Exception e) {
			logger.error("onCommand bot '" + botName + "' :: " + e.getMessage(), e);
		}
	}

	@Override
	public void onText(long messageId, String text, TgUser user, JsonNode message, String botName) {
		NBot bot = getBot(botName);
		if (bot == null) {
			return;
		}
		try {
			bot.onText(messageId, text, user, message);
		} catch (Exception e) {
			logger.error("onText bot '" + botName + "' :: " + e.getMessage(), e);
		}
	}

	@Override
	public void onMedia(long messageId, MediaType type, JsonNode mediaNode, TgUser user, JsonNode message, String botName) {
		NBot bot = getBot(botName);
		if (bot == null) {
			return;
		}
		try {
			// The media object is built with the message's caption, if it has one.
			bot.onMedia(messageId, TgMedia.of(type, mediaNode, TgMedia.ifhas(message, "caption")), user, message);
		} catch (Exception e) {
			logger.error("onMedia bot '" + botName + "' :: " + e.getMessage(), e);
		}
	}

	private NBot getBot(String name) {
		return runtime.get(name);
	}

	/**
	 * A bot's executor, which also hands out its ApiConnector and, through exch, a DbConnector for
	 * each of its data sources (null where the source can't be opened).
	 */
	private static class Depot extends ScheduledThreadPoolExecutor implements BotsDepot {
		private final ApiConnector api;
		private final Function<NBDbDataSource, Either<DbConnector, Throwable>> exch;

		Depot(ApiConnector api, Function<NBDbDataSource, Either<DbConnector, Throwable>> exch) {
			// A single core thread, so tasks the bot schedules here run one after another.
			super(1);
			this.api = api;
			this.exch = exch;
		}

		@Override
		public ApiConnector getApi() {
			return api;
		}

		@Override
		public DbConnector getDb(NBDbDataSource dataSource) {
			// Nothing is cached here: each call runs exch again for the given source.
			return exch.apply(dataSource).left();
		}
	}
}
