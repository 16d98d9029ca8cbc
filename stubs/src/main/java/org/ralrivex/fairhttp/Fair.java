// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import com.typesafe.config.Config;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.ralrivex.fairhttp.flow.FairResponse;
import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.fairhttp.service.api.helpers.Preloaded;

/**
 * An HTTP call to one URL, and the start of a service.
 */
public class Fair {
	private static final HttpClient client = HttpClient.newHttpClient();

	private final String url;
	private final Map<String, String> form = new LinkedHashMap<>();

	private Fair(String url) {
		this.url = url;
	}

	public static Fair url(String url) {
		return new Fair(url);
	}

	/**
	 * Binds the config, runs the modules in order and serves their endpoints on http.port.
	 */
	public static HttpServer start(Config config, Preloaded... modules) throws IOException {
		DI.bind(Config.class, config);
		for (Preloaded module : modules)
			module.configure(config);
		return DI.serve(config.getInt("http.port"));
	}

	public Fair form(String key, String value) {
		form.put(key, value);
		return this;
	}

	public FairResponse get() {
		return send(request().GET());
	}

	public FairResponse post(JsonNode body) {
		return send(request().header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
	}

	/** Posts the form fields, URL-encoded. */
	public FairResponse post() {
		String body = form.entrySet().stream()
				.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
						+ URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
		return send(request().header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body)));
	}

	public FairFuture future() {
		return new FairFuture(url);
	}

	private HttpRequest.Builder request() {
		return HttpRequest.newBuilder(URI.create(url));
	}

	/** A failed call gives a response with an empty body and the failure in its trace. */
	static FairResponse send(HttpRequest.Builder builder) {
		HttpRequest request = builder.build();
		try {
			HttpResponse<byte[]> r = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
			return new FairResponse(request, r.statusCode(), r.body(), null);
		} catch (IOException | InterruptedException e) {
			return new FairResponse(request, 0, new byte[0], e);
		}
	}
}
