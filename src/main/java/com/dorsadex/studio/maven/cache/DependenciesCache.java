/*
 * Answers the dependency set of a POM file from two checksum-guarded cache layers and falls back
 * to a caller-supplied resolver. computeIfAbsent reads memory first, then the cache file under the
 * project, and a hit in the file is copied into memory. On a miss it calls the supplier, then
 * writes a non-empty result to both layers, or clears both layers when the result is empty. An
 * empty set always means "nothing cached", so a POM with no dependencies is never stored and is
 * resolved again on every call.
 */
package com.dorsadex.studio.maven.cache;

import com.dorsadex.studio.bot.model.MavenDependency;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.function.Function;

public class DependenciesCache {

    private final InMemoryCache inMemoryCache;
    private final ProjectCache projectCache;

    public DependenciesCache() {
        this(new InMemoryCache(), new ProjectCache());
    }

    /**
     * Takes both layers from callers inside the package; the public constructor builds default
     * ones.
     */
    DependenciesCache(final InMemoryCache inMemoryCache, final ProjectCache projectCache) {
        this.inMemoryCache = inMemoryCache;
        this.projectCache = projectCache;
    }

    public Set<MavenDependency> computeIfAbsent(final File pomFile,
                                                final Function<File, Set<MavenDependency>> supplier) {

        final Set<MavenDependency> fromCache = read(pomFile);

        if (!fromCache.isEmpty()) {
            return fromCache;
        }

        // The supplier must not return null, because isEmpty is called on its result right away.
        final Set<MavenDependency> fromSupplier = supplier.apply(pomFile);
        if (!fromSupplier.isEmpty()) {
            save(pomFile, fromSupplier);
        } else {
            // An empty result drops any earlier entry for this POM from both layers, so neither
            // layer keeps one.
            cleanup(pomFile);
        }

        return fromSupplier;
    }

    private Set<MavenDependency> read(final File pomFile) {
        Set<MavenDependency> values = inMemoryCache.read(pomFile);

        if (!values.isEmpty()) {
            return values;
        }

        values = projectCache.read(pomFile);

        if (!values.isEmpty()) {
            // A file hit is copied into memory so the next read skips the cache file's I/O.
            inMemoryCache.save(pomFile, values);
            return values;
        }

        return Collections.emptySet();
    }

    private void save(final File pomFile, final Set<MavenDependency> dependencies) {
        inMemoryCache.save(pomFile, dependencies);
        projectCache.save(pomFile, dependencies);
    }

    private void cleanup(final File pomFile) {
        inMemoryCache.remove(pomFile);
        projectCache.remove(pomFile);
    }

}
