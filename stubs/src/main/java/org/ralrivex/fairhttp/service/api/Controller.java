// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.service.api;

import org.ralrivex.fairhttp.service.http.Response;

public abstract class Controller {
	protected Response ok() {
		return ok("");
	}

	protected Response ok(String html) {
		return new Response(200, html).withHeader("Content-Type", "text/html; charset=utf-8");
	}
}
