/*
 * Pins down the Version model by example: parsing with an optional tag and its fallback, ordering,
 * and rolling one part up or down.
 */
package org.ralrivex.tgbots.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.ralrivex.tgbots.sdk.model.Version;
import org.ralrivex.tgbots.sdk.model.Version.Roll;

class VersionTest {

	@Test
	void parsesWithTagAndFallsBackToOne() {
		Version v = Version.fromString("2.3.4-rc-1");
		assertEquals(new Version(2, 3, 4, "rc-1"), v);
		assertEquals("2.3.4-rc-1", v.toString());
		// Input without all three numeric parts, and null, both give 1.0.0 rather than an
		// exception.
		assertEquals(new Version(1, 0, 0), Version.fromString("2.3"));
		assertEquals(new Version(1, 0, 0), Version.fromString(null));
		// Zero in every part is rejected, which is why decrementing the patch of 0.0.1 below fails
		// as well.
		assertThrows(IllegalArgumentException.class, () -> new Version(0, 0, 0));
	}

	@Test
	void ordersByPartsThenTag() {
		assertTrue(Version.fromString("1.10.0").compareTo(Version.fromString("1.9.9")) > 0);
		assertTrue(Version.fromString("1.0.0-beta").compareTo(Version.fromString("1.0.0-alpha")) > 0);
		// With equal parts, the untagged version sorts below a tagged one, just as beta sorts
		// above alpha.
		assertTrue(Version.fromString("1.0.0").compareTo(Version.fromString("1.0.0-alpha")) < 0);
	}

	@Test
	void rollsResetLowerPartsAndDropTheTag() {
		Version v = new Version(1, 2, 3, "x");
		// Rolling one part resets every lower part to zero and drops the tag: 1.2.3-x up in MAJOR
		// gives 2.0.0, down in MINOR gives 1.1.0.
		assertEquals(new Version(2, 0, 0), v.inc(Roll.MAJOR));
		assertEquals(new Version(1, 1, 0), v.dec(Roll.MINOR));
		assertEquals(new Version(1, 2, 4), v.inc(Roll.PATCH));
		assertThrows(IllegalArgumentException.class, () -> new Version(0, 0, 1).dec(Roll.PATCH));
	}
}
