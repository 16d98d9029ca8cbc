// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.service.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class Response {
	public final int status;
	public final String body;
	public final Map<String, String> headers = new LinkedHashMap<>();

	public Response(int status, String body) {
		this.status = status;
		this.body = body;
	}

	public static Response NoContent() {
		return new Response(204, null);
	}

	public static Response ServerError(String message) {
		return new Response(500, message);
	}

	public Response withHeader(String name, String value) {
		headers.put(name, value);
		return this;
	}
}
