/*
 * Holds dependency sets in memory keyed by POM file; saving a file again replaces its set, and
 * reading an unsaved file gives an empty set rather than null.
 */
package com.dorsadex.studio.maven.cache;

import com.dorsadex.studio.bot.model.MavenDependency;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class RamCache {

    private final Map<File, Set<MavenDependency>> cache = new HashMap<>();

    Set<MavenDependency> read(File pomFile) {
        final Set<MavenDependency> result = cache.get(pomFile);
        return result == null? Collections.emptySet(): result;
    }

    void save(File pomFile, Set<MavenDependency> dependencies) {
        cache.put(pomFile, dependencies);
    }

}
