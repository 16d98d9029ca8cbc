/*
 * Declares requests for a database connector per data source and an API connector.
 */
package org.ralrivex.tgbots.sdk;

public interface NBotDepot {
    DbConnector requestDataSource(NBDbDataSource dataSource);
    ApiConnector requestApiConnection();

}
