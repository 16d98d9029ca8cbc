/*
 * Singleton contract for listing plugin JARs and adding uploaded ones, each described by a
 * BotJarFile. BotJarFile equality, hashing and ordering use only botClass.
 */
package org.ralrivex.tgbots.nursery.service;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.ralrivex.fairhttp.service.api.helpers.Singleton;

public interface JarManager extends Singleton {
    public List<BotJarFile> listAvailable();
    List<BotJarFile> addPlugin(String fileName, byte[] data);

    public class BotJarFile implements Comparable<BotJarFile> {
        public final Path path;
        public final String botClass;

        private final AtomicInteger botsCount;

        public BotJarFile(Path path, String botClass) {
            this.path = path;
            this.botClass = botClass;
            // The counter starts at zero and plays no part in equals or hashCode, so changing it
            // never moves an entry within a set or map.
            this.botsCount = new AtomicInteger(0);
        }

        @Override
        public int compareTo(BotJarFile o) {
            // Orders alphabetically by class name, in line with equals; a null botClass throws
            // here.
            return this.botClass.compareTo(o.botClass);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BotJarFile)) return false;
            BotJarFile that = (BotJarFile) o;
            return Objects.equals(botClass, that.botClass);
        }

        @Override
        public int hashCode() {
            return Objects.hash(botClass);
        }

        /**
         * Atomic, so increments and decrements from several threads are never lost.
         */
        public void incBots() {
            this.botsCount.incrementAndGet();
        }

        public void decBots() {
            this.botsCount.decrementAndGet();
        }

        public int countBots() {
            return this.botsCount.get();
        }
    }
}
