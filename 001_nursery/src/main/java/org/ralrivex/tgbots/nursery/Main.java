package org.ralrivex.tgbots.nursery;

import com.typesafe.config.ConfigFactory;

import org.ralrivex.fairhttp.Fair;
import org.ralrivex.tgbots.nursery.modules.BatisModule;
import org.ralrivex.tgbots.nursery.modules.LinkingModule;

/**
 * Starts the nursery with application.conf: the database first, then the services and routes.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        Fair.start(ConfigFactory.load(), new BatisModule(), new LinkingModule());
    }
}
