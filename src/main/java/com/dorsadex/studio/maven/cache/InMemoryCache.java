/*
 * Keeps dependency sets per POM file in a HashMap, each paired with the MD5 checksum the POM had
 * when it was saved. An entry counts as missing once the file's current checksum differs. The
 * checksum comes from ProjectCache, so both layers agree on when a POM has changed.
 */
package com.dorsadex.studio.maven.cache;

import com.dorsadex.studio.bot.model.MavenDependency;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

class InMemoryCache {

    private final Map<File, Pair<String, Set<MavenDependency>>> cache;

    InMemoryCache() {
        cache = new HashMap<>();
    }

    Set<MavenDependency> read(final File pomFile) {
        final Pair<String, Set<MavenDependency>> result = cache.get(pomFile);
        // An entry counts only while the POM still has the checksum it was saved with.
        return result == null || !ProjectCache.calculateChecksum(pomFile).equals(Optional.ofNullable(result.getKey()))
                ? Collections.emptySet() : result.getValue();
    }

    void save(final File pomFile, final Set<MavenDependency> dependencies) {
        // An unreadable POM stores a null key; read then sees Optional.empty on both sides, so the
        // entry is returned only while the file stays unreadable.
        cache.put(pomFile, new ImmutablePair<>(ProjectCache.calculateChecksum(pomFile).orElse(null), dependencies));
    }

    void remove(final File pomFile) {
        cache.remove(pomFile);
    }

}
