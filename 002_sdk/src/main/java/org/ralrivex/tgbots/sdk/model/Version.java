/*
 * An immutable version made of major.minor.patch with an optional tag after '-'. fromString parses
 * text into one and falls back to 1.0.0 on any failure. inc and dec return new instances through
 * deltaOf, and tag copies the numbers with a new tag. compareTo orders by the three numbers and
 * then by the tag text, and equals and hashCode use the same four fields.
 */
package org.ralrivex.tgbots.sdk.model;

import java.util.Objects;
import java.util.regex.Pattern;

import org.ralrivex.helpers.Digits;
import org.ralrivex.helpers.Texts;

public final class Version implements Comparable<Version> {

	public enum Roll {
		MAJOR, MINOR, PATCH
	}

	public final int major;
	public final int minor;
	public final int patch;
	public final String tag;

	public Version(int major, int minor, int patch) {
		this(major, minor, patch, null);
	}

	/**
	 * Rejects a version only when all three parts are zero or negative, such as 0.0.0 or 0.-1.0; a
	 * single negative part, as in 1.-1.0, is accepted.
	 */
	public Version(int major, int minor, int patch, String tag) {
		super();
		if (major <= 0 && minor <= 0 && patch <= 0)
			throw new IllegalArgumentException();

		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.tag = tag;
	}

	/**
	 * Splitting into at most three parts keeps later dots in the tag: "1.2.3-rc.1" gives 1, 2, 3
	 * with tag "rc.1". Null input, fewer than three parts, or any exception raised here returns
	 * 1.0.0.
	 */
	public static Version fromString(String s) {
		try {
			final var ps = s.split(Pattern.quote("."), 3);
			final boolean hasTag = ps[2].contains("-");

			return new Version(Digits.getInt(ps[0]), Digits.getInt(ps[1]),
					Digits.getInt(hasTag ? ps[2].substring(0, ps[2].indexOf('-')) : ps[2]),
					hasTag ? ps[2].substring(ps[2].indexOf('-') + 1) : null);
		} catch (Exception e) {
			return new Version(1, 0, 0);
		}
	}

	public Version inc(Roll roll) {
		return incOf(this, roll);
	}

	public Version dec(Roll roll) {
		return decOf(this, roll);
	}

	public Version tag(String tag) {
		return new Version(major, minor, patch, tag == null ? null : Texts.notNull(tag));
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + patch + (Texts.isEmpty(tag) ? "" : "-" + Texts.notNull(tag));
	}

	public static Version incOf(final Version v, final Roll roll) {
		return deltaOf(v, roll, 1);
	}

	public static Version decOf(final Version v, final Roll roll) {
		return deltaOf(v, roll, -1);
	}

	/**
	 * Lower parts are reset and the tag is dropped: 1.2.3-rc raised by MINOR gives 1.3.0. Lowering
	 * PATCH on 0.0.1 gives 0.0.0, which throws IllegalArgumentException.
	 */
	private static Version deltaOf(final Version v, final Roll roll, int delta) {
		switch (roll) {
		case MAJOR:
			return new Version(v.major + delta, 0, 0);
		case MINOR:
			return new Version(v.major, v.minor + delta, 0);
		case PATCH:
		default:
			return new Version(v.major, v.minor, v.patch + delta);
		}
	}

	@Override
	public int compareTo(Version o) {
		int res = Integer.compare(this.major, o.major);
		if (res != 0)
			return res;

		res = Integer.compare(this.minor, o.minor);
		if (res != 0)
			return res;

		res = Integer.compare(this.patch, o.patch);
		if (res != 0)
			return res;

		// Versions with equal numbers are ordered by comparing their tags as strings after
		// Texts.notNull.
		return Texts.notNull(this.tag).compareTo(Texts.notNull(o.tag));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Version))
			return false;
		Version version = (Version) o;
		return major == version.major && minor == version.minor && patch == version.patch
				&& Objects.equals(tag, version.tag);
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, patch, tag);
	}
}
