// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.service.api.helpers;

/** DI makes a class of this kind once. */
public interface Singleton {
}
