// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.service.tools;

import java.util.function.Supplier;

import org.apache.ibatis.session.SqlSessionManager;
import org.ralrivex.fairhttp.service.DI;

/**
 * A mapper of the named data source; each of its calls opens, commits and closes a session.
 */
public class MapperProvider<T> implements Supplier<T> {
	private final String name;
	private final Class<T> type;

	public MapperProvider(String name, Class<T> type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public T get() {
		return DI.gain(name, SqlSessionManager.class).getMapper(type);
	}
}
