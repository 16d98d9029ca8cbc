/*
 * Routes mapper, type-handler and alias registration, and mapper lookup, to DbConnector instances
 * held under string keys. Each key-free method requires exactly one connector and forwards to its
 * keyed counterpart using that connector's key. The keyed methods look up the connector and
 * delegate to it. Unknown keys are ignored: registration does nothing, and getMapper returns null
 * instead of throwing.
 */
package org.ralrivex.tgbots.sdk.model;

import java.util.Collections;
import java.util.Map;

import org.ralrivex.tgbots.sdk.DbConnector;

public final class DBLink {

    private final Map<String, DbConnector> connectors;
    /**
     * Holds the key of the only connector when the map has exactly one entry, otherwise null; the
     * key-free methods pass it to their keyed overloads.
     */
    private final String single;

    public DBLink(final Map<String, DbConnector> connectors) {
        // Wraps the given map in a read-only view, so connectors cannot be added or removed
        // through this class.
        this.connectors = Collections.unmodifiableMap(connectors);
        // With zero or several connectors, single stays null, and every key-free call throws
        // before it would use it.
        this.single = connectors.size() == 1 ? connectors.keySet().iterator().next() : null;
    }

    public void addMapper(final Class<?> mapper) {
        // Zero or several connectors leave the target ambiguous, so the call is refused with
        // UnsupportedOperationException.
        if (connectors.size() != 1)
            throw new UnsupportedOperationException();
        addMapper(single, mapper);
    }

    public void addTypeHandler(final Class<?> typeHandler) {
        if (connectors.size() != 1)
            throw new UnsupportedOperationException();
        addTypeHandler(single, typeHandler);
    }

    public void addAlias(final String alias, final Class<?> value) {
        if (connectors.size() != 1)
            throw new UnsupportedOperationException();
        addAlias(single, alias, value);
    }

    public void addAlias(final String alias, final String value) {
        if (connectors.size() != 1)
            throw new UnsupportedOperationException();
        addAlias(single, alias, value);
    }

    public void addSimpleAlias(final Class<?> clazz) {
        if (connectors.size() != 1)
            throw new UnsupportedOperationException();
        addSimpleAlias(single, clazz);
    }

    public <M> M getMapper(final Class<M> type) {
        if (connectors.size() != 1)
            throw new UnsupportedOperationException();
        return getMapper(single, type);
    }

    public void addMapper(final String dbDriver, final Class<?> mapper) {
        // A missing key returns silently, so nothing is registered and no error reaches the
        // caller.
        if (!connectors.containsKey(dbDriver))
            return;
        connectors.get(dbDriver).addMapper(mapper);
    }

    public void addTypeHandler(final String dbDriver, final Class<?> typeHandler) {
        if (!connectors.containsKey(dbDriver))
            return;
        connectors.get(dbDriver).addTypeHandler(typeHandler);
    }

    public void addAlias(final String dbDriver, final String alias, final Class<?> value) {
        if (!connectors.containsKey(dbDriver))
            return;
        connectors.get(dbDriver).addAlias(alias, value);
    }

    public void addAlias(final String dbDriver, final String alias, final String value) {
        if (!connectors.containsKey(dbDriver))
            return;
        connectors.get(dbDriver).addAlias(alias, value);
    }

    public void addSimpleAlias(final String dbDriver, final Class<?> clazz) {
        if (!connectors.containsKey(dbDriver))
            return;
        connectors.get(dbDriver).addSimpleAlias(clazz);
    }

    public <M> M getMapper(final String dbDriver, final Class<M> type) {
        // An unknown key yields null rather than an exception, so callers must check the result.
        if (!connectors.containsKey(dbDriver))
            return null;
        return connectors.get(dbDriver).getMapper(type);
    }

}
