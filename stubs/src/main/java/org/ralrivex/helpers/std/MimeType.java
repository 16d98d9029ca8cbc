// Stand-in for the maker's helper library, which can't be had: only the members this project calls.
package org.ralrivex.helpers.std;

import java.util.regex.Pattern;

/** A MIME type such as "image/png"; a malformed one is refused. */
public final class MimeType {
	private static final Pattern FORM = Pattern.compile("[\\w.+-]+/[\\w.+-]+(\\s*;.*)?");
	private final String value;

	public MimeType(String value) {
		if (value == null || !FORM.matcher(value.trim()).matches())
			throw new IllegalArgumentException("Malformed MIME type: " + value);
		this.value = value.trim();
	}

	@Override
	public String toString() {
		return value;
	}
}
