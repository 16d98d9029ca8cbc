// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.service.tools;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class Json {
	private static final ObjectMapper mapper = new ObjectMapper();

	private Json() {
	}

	public static ObjectNode newObject() {
		return mapper.createObjectNode();
	}

	/** Refuses text that is not JSON with IllegalArgumentException. */
	public static JsonNode parse(String text) {
		try {
			return mapper.readTree(text);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getOriginalMessage(), e);
		}
	}
}
