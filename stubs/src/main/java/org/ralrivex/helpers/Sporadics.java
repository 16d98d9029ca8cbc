// Stand-in for the maker's helper library, which can't be had: only the members this project calls.
package org.ralrivex.helpers;

import java.util.UUID;

public final class Sporadics {
	private Sporadics() {
	}

	public static UUID generateUuid() {
		return UUID.randomUUID();
	}
}
