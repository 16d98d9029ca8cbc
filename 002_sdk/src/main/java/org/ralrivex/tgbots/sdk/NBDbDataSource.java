/*
 * Supplies database connection settings; the name defaults to null.
 */
package org.ralrivex.tgbots.sdk;

public interface NBDbDataSource {

	default String dsName() {
		return null;
	}

	String getUrl();

	String getUser();

	String getPass();

	String getDriver();

}
