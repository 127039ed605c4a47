package com.dorsadex.studio.maven.cache;

import com.dorsadex.studio.bot.model.MavenDependency;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Plain HashMap without synchronization. Keys use File equality, so two different path spellings
 * of one POM are separate entries.
 */
class InMemoryCache {

    private final Map<File, Set<MavenDependency>> cache;

    InMemoryCache() {
        cache = new HashMap<>();
    }

    Set<MavenDependency> read(final File pomFile) {
        final Set<MavenDependency> result = cache.get(pomFile);
        return result == null ? Collections.emptySet() : result;
    }

    void save(final File pomFile, final Set<MavenDependency> dependencies) {
        // Stores the caller's set reference as-is.
        cache.put(pomFile, dependencies);
    }

    void remove(final File pomFile) {
        cache.remove(pomFile);
    }

}
