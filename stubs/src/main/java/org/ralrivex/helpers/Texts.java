// Stand-in for the maker's helper library, which can't be had: only the members this project calls.
package org.ralrivex.helpers;

import java.util.Arrays;
import java.util.Collection;
import java.util.HexFormat;
import java.util.Locale;

public final class Texts {
	private Texts() {
	}

	/** Null or blank. */
	public static boolean isEmpty(String s) {
		return s == null || s.isBlank();
	}

	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static String notNull(String s) {
		return s == null ? "" : s;
	}

	/** alt where s is empty. */
	public static String notNull(String s, String alt) {
		return isEmpty(s) ? alt : s;
	}

	public static boolean noneEmpty(String... s) {
		return s != null && Arrays.stream(s).noneMatch(Texts::isEmpty);
	}

	/** A capital first letter, the rest lower case: AUDIO gives Audio. */
	public static String capitalize(String s) {
		String w = notNull(s).toLowerCase(Locale.ROOT);
		return w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1);
	}

	public static String byteArrayToHexString(byte[] b) {
		return HexFormat.of().formatHex(b);
	}

	public static byte[] hexStringToByteArray(String s) {
		return HexFormat.of().parseHex(s);
	}
}
