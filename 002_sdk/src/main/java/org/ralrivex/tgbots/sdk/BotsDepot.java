/*
 * Gives bots a shared scheduled executor plus the API and per-data-source DB connectors.
 */
package org.ralrivex.tgbots.sdk;

import java.util.concurrent.ScheduledExecutorService;

public interface BotsDepot extends ScheduledExecutorService {

	public ApiConnector getApi();

	public DbConnector getDb(NBDbDataSource dataSource);

}
