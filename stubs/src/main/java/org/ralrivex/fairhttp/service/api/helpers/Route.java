// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.service.api.helpers;

import java.util.Map;

import org.ralrivex.fairhttp.service.http.Request;
import org.ralrivex.fairhttp.service.http.Response;

/** A method and a path, whose ":name" segments reach the handler in its path map. */
public class Route {
	public enum Method {
		GET, POST, DELETE
	}

	public interface Handler {
		Response handle(Request request, Map<String, Object> pathMap);
	}

	public final Method method;
	public final String path;
	public final Handler handler;

	private Route(Method method, String path, Handler handler) {
		this.method = method;
		this.path = path;
		this.handler = handler;
	}

	public static Route sync(Method method, String path, Handler handler) {
		return new Route(method, path, handler);
	}
}
