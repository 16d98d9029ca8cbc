// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.session.SqlSessionManager;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.ralrivex.fairhttp.service.api.helpers.EagerSingleton;
import org.ralrivex.fairhttp.service.api.helpers.Route;
import org.ralrivex.fairhttp.service.api.helpers.Singleton;
import org.ralrivex.fairhttp.service.http.Request;
import org.ralrivex.fairhttp.service.http.Response;

/**
 * Bindings, named providers and the endpoints. A class that is not bound is made with its no-arg
 * constructor, a Singleton or EagerSingleton one only once.
 */
public final class DI {
	public static final String DEFAULT = "default";

	private static final Map<String, Supplier<?>> providers = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Class<?>> bindings = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Object> singles = new HashMap<>();
	private static final List<Route> routes = new CopyOnWriteArrayList<>();

	private DI() {
	}

	public static <T> void bind(Class<T> type, Class<? extends T> impl) {
		bindings.put(type, impl);
	}

	public static <T> void bind(Class<T> type, T instance) {
		bindProvider(DEFAULT, type, () -> instance);
	}

	public static <T> void bindProvider(String name, Class<T> type, Supplier<? extends T> provider) {
		providers.put(name + ":" + type.getName(), provider);
	}

	public static <T> T gain(Class<T> type) {
		return gain(DEFAULT, type);
	}

	public static <T> T gain(String name, Class<T> type) {
		Supplier<?> provider = providers.get(name + ":" + type.getName());
		if (provider != null)
			return type.cast(provider.get());
		Class<?> impl = bindings.getOrDefault(type, type);
		if (!Singleton.class.isAssignableFrom(impl) && !EagerSingleton.class.isAssignableFrom(impl))
			return type.cast(make(impl));
		synchronized (singles) {
			Object single = singles.get(impl);
			if (single == null)
				singles.put(impl, single = make(impl));
			return type.cast(single);
		}
	}

	private static Object make(Class<?> impl) {
		try {
			return impl.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cant make " + impl.getName(), e.getCause() != null ? e.getCause() : e);
		}
	}

	/**
	 * A HikariCP pool under this name, with its MyBatis Configuration and the SqlSessionManager
	 * that MapperProvider takes mappers from. A pool that can't connect throws.
	 */
	public static void hikariDataSource(String name, HikariConfig config) {
		Configuration configuration = new Configuration(
				new Environment(name, new JdbcTransactionFactory(), new HikariDataSource(config)));
		SqlSessionManager sessions = SqlSessionManager.newInstance(new SqlSessionFactoryBuilder().build(configuration));
		bindProvider(name, Configuration.class, () -> configuration);
		bindProvider(name, SqlSessionManager.class, () -> sessions);
	}

	public static void endpoints(Route... endpoints) {
		routes.addAll(Arrays.asList(endpoints));
	}

	/** Serves the endpoints on this port; port 0 takes a free one. */
	public static HttpServer serve(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", DI::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Response response = new Response(404, "Not found");
		for (Route route : routes) {
			Map<String, Object> pathMap = match(route.path, exchange.getRequestURI().getPath());
			if (pathMap != null && route.method.name().equals(exchange.getRequestMethod())) {
				try {
					response = route.handler.handle(new Request(exchange.getRequestURI().getRawQuery(),
							exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes()),
							pathMap);
				} catch (RuntimeException e) {
					response = Response.ServerError(String.valueOf(e));
				}
				break;
			}
		}
		response.headers.forEach(exchange.getResponseHeaders()::add);
		byte[] body = response.body == null ? new byte[0] : response.body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The ":name" segments of the pattern, or null where the path doesn't fit it. */
	private static Map<String, Object> match(String pattern, String path) {
		String[] want = pattern.split("/"), got = path.split("/");
		if (want.length != got.length)
			return null;
		Map<String, Object> pathMap = new HashMap<>();
		for (int i = 0; i < want.length; i++) {
			if (want[i].startsWith(":"))
				pathMap.put(want[i].substring(1), got[i]);
			else if (!want[i].equals(got[i]))
				return null;
		}
		return pathMap;
	}
}
