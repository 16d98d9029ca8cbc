/*
 * Checks how DBLink routes mapper, handler and alias calls to the connectors it is given by driver
 * name. The connector used here only records the calls it receives.
 */
package org.ralrivex.tgbots.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.ralrivex.tgbots.sdk.model.DBLink;

class DBLinkTest {
	/** Records what reaches it. */
	static class Recorder implements DbConnector {
		/**
		 * Each entry names the call and its argument, in call order.
		 */
		final List<String> calls = new ArrayList<>();

		public <A> void addMapper(Class<A> mapperType) {
			calls.add("mapper " + mapperType.getSimpleName());
		}

		public void addTypeHandler(Class<?> handlerType) {
			calls.add("handler " + handlerType.getSimpleName());
		}

		public void addAlias(String alias, Class<?> type) {
			calls.add("alias " + alias);
		}

		public void addAlias(String alias, String typeName) {
			calls.add("alias " + alias + "=" + typeName);
		}

		public void addSimpleAlias(Class<?> type) {
			calls.add("simple " + type.getSimpleName());
		}

		@SuppressWarnings("unchecked")
		public <M> M getMapper(Class<M> mapperType) {
			// A fixed string shows that the mapper came from this connector.
			return (M) "mapper";
		}
	}

	@Test
	void oneConnectorTakesTheShortForms() {
		Recorder pg = new Recorder();
		DBLink link = new DBLink(Map.of("pg", pg));
		link.addMapper(String.class);
		link.addTypeHandler(Integer.class);
		link.addAlias("a", "b");
		link.addSimpleAlias(Long.class);
		assertEquals(List.of("mapper String", "handler Integer", "alias a=b", "simple Long"), pg.calls);
		assertEquals("mapper", link.getMapper(Object.class));
	}

	@Test
	void severalConnectorsNeedTheDriverName() {
		Recorder pg = new Recorder(), h2 = new Recorder();
		DBLink link = new DBLink(Map.of("pg", pg, "h2", h2));
		// With two connectors, a call without a name throws; an unknown name is ignored for
		// aliases and gives null for mappers.
		assertThrows(UnsupportedOperationException.class, () -> link.addMapper(String.class));
		link.addMapper("h2", String.class);
		link.addAlias("none", "a", Long.class);
		assertEquals(List.of(), pg.calls);
		assertEquals(List.of("mapper String"), h2.calls);
		assertNull(link.getMapper("none", Object.class));
	}
}
