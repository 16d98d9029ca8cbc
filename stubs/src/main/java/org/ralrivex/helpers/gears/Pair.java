// Stand-in for the maker's helper library, which can't be had: only the members this project calls.
package org.ralrivex.helpers.gears;

public final class Pair<A, B> {
	public final A first;
	public final B second;

	private Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> Pair<A, B> create(A first, B second) {
		return new Pair<>(first, second);
	}
}
