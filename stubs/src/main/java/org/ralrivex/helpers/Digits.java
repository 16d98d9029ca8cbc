// Stand-in for the maker's helper library, which can't be had: only the members this project calls.
package org.ralrivex.helpers;

import com.fasterxml.jackson.databind.JsonNode;

/** Numbers from a String, a Number or a JsonNode; 0 for null or what doesn't parse. */
public final class Digits {
	private Digits() {
	}

	public static int getInt(Object o) {
		return (int) getDouble(o);
	}

	public static long getLong(Object o) {
		Object v = o instanceof JsonNode ? ((JsonNode) o).asText() : o;
		if (v instanceof Number)
			return ((Number) v).longValue();
		try {
			return Long.parseLong(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return (long) getDouble(v);
		}
	}

	public static float getFloat(Object o) {
		return (float) getDouble(o);
	}

	private static double getDouble(Object o) {
		Object v = o instanceof JsonNode ? ((JsonNode) o).asText() : o;
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		try {
			return Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
