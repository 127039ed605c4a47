/*
 * Property source that hands out a free TCP port for any key starting with `random.port.`. It
 * remembers the port chosen for each key, so one name always resolves to the same port within this
 * source's lifetime.
 */
package com.dorsadex.studio.env;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.springframework.core.env.PropertySource;
import org.springframework.lang.NonNull;
import org.springframework.util.SocketUtils;

/**
 * Provides dynamically generated properties in format {@code random.port.<.anything.>}.
 */
class RandomPortPropertySource extends PropertySource<Random> {

    /**
     * Only names with this prefix are answered; for example, `random.port.mock` and
     * `random.port.db` get independent ports.
     */
    private static final String PREFIX = "random.port.";
    /**
     * Caches the port handed out per full property name.
     */
    private final Map<String, Integer> givenPorts = new HashMap<>();

    RandomPortPropertySource() {
        super("random.port");
    }

    @Override
    public Object getProperty(@NonNull String name) {
        // Returning null for other names lets Spring fall through to the next property source.
        if (!name.startsWith(PREFIX)) {
            return null;
        }

        if (logger.isTraceEnabled()) {
            logger.trace(String.format("Generating random port for '%s'", name));
        }

        // A port is searched for only on the first lookup of a name; later lookups return the
        // cached value.
        return givenPorts.computeIfAbsent(name, key -> SocketUtils.findAvailableTcpPort());
    }
}
