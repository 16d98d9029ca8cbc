// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.flow;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;

import org.ralrivex.fairhttp.service.tools.Json;

public class FairResponse {
	public final byte[] body;
	public final CallData callData;

	public FairResponse(HttpRequest request, int status, byte[] body, Exception failure) {
		this.body = body;
		this.callData = new CallData(request, status, failure);
	}

	public String asString() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** Null when the body is not JSON. */
	public JsonNode asJson() {
		try {
			return Json.parse(asString());
		} catch (RuntimeException e) {
			return null;
		}
	}

	public class CallData {
		private final HttpRequest request;
		private final int status;
		private final Exception failure;

		CallData(HttpRequest request, int status, Exception failure) {
			this.request = request;
			this.status = status;
			this.failure = failure;
		}

		/** The call and its outcome, for the log. */
		public String trace() {
			return request.method() + " " + request.uri() + " -> " + status + " "
					+ (failure != null ? failure.toString() : asString());
		}
	}
}
