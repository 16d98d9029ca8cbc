// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.service.api.helpers;

import com.typesafe.config.Config;

/** A module that the start runs with the config before serving. */
public interface Preloaded {
	void configure(Config config);
}
