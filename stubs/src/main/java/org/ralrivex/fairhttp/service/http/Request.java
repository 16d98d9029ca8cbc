// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.service.http;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.ralrivex.fairhttp.errors.BodyReadError;
import org.ralrivex.fairhttp.service.tools.Json;
import org.ralrivex.fairhttp.service.tools.MultiForm;

public class Request {
	private final Map<String, String> query;
	private final String contentType;
	private final byte[] body;

	public Request(String rawQuery, String contentType, byte[] body) {
		this.query = parseQuery(rawQuery);
		this.contentType = contentType;
		this.body = body;
	}

	public String queryParam(String name) {
		return query.get(name);
	}

	/** Null for an empty body. */
	public JsonNode bodyJson() throws BodyReadError {
		try {
			return body.length == 0 ? null : Json.parse(new String(body, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			throw new BodyReadError("Body is not JSON", e);
		}
	}

	public MultiForm bodyMultiForm() throws BodyReadError {
		try {
			return MultiForm.parse(contentType, body);
		} catch (RuntimeException e) {
			throw new BodyReadError(e.getMessage(), e);
		}
	}

	/** The fields of a query string or a URL-encoded form. */
	public static Map<String, String> parseQuery(String raw) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}
}
