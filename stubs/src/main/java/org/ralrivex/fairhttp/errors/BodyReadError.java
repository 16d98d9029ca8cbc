// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.errors;

/** A request body that can't be read in the form asked. */
public class BodyReadError extends Exception {
	public BodyReadError(String message, Throwable cause) {
		super(message, cause);
	}
}
