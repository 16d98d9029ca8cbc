// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.modules;

import com.typesafe.config.Config;
import com.zaxxer.hikari.HikariConfig;

import org.apache.ibatis.session.Configuration;
import org.ralrivex.fairhttp.service.DI;
import org.ralrivex.fairhttp.service.api.helpers.Preloaded;
import org.ralrivex.fairhttp.service.tools.MapperProvider;

/**
 * Opens the default data source from db.url, db.user and db.password, then lets init() add its
 * type handlers, aliases and mappers to it.
 */
public abstract class ABatisModule implements Preloaded {

	public abstract void init();

	@Override
	public void configure(Config config) {
		HikariConfig hc = new HikariConfig();
		hc.setJdbcUrl(config.getString("db.url"));
		hc.setUsername(config.getString("db.user"));
		hc.setPassword(config.getString("db.password"));
		DI.hikariDataSource(DI.DEFAULT, hc);
		init();
	}

	protected void addTypeHandler(Class<?> type) {
		configuration().getTypeHandlerRegistry().register(type);
	}

	protected void addSimpleAlias(Class<?> type) {
		configuration().getTypeAliasRegistry().registerAlias(type);
	}

	protected <M> void addMapper(Class<M> type) {
		configuration().addMapper(type);
		DI.bindProvider(DI.DEFAULT, type, new MapperProvider<>(DI.DEFAULT, type));
	}

	private Configuration configuration() {
		return DI.gain(DI.DEFAULT, Configuration.class);
	}
}
