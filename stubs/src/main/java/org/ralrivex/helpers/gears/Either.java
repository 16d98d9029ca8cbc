// Stand-in for the maker's helper library, which can't be had: only the members this project calls.
package org.ralrivex.helpers.gears;

/** Holds a left value or a right one. */
public final class Either<L, R> {
	private final L left;
	private final R right;

	private Either(L left, R right) {
		this.left = left;
		this.right = right;
	}

	public static <L, R> Either<L, R> Left(L value) {
		return new Either<>(value, null);
	}

	public static <L, R> Either<L, R> Right(R value) {
		return new Either<>(null, value);
	}

	/** The left value, or null for a Right. */
	public L left() {
		return left;
	}
}
