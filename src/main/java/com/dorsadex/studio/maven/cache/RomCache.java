/*
 * Stores a project's dependency paths in a text file under its target directory and returns them
 * only while the POM is unchanged. save writes the POM's MD5 hex digest as the first line, then
 * one path per line. read recomputes the digest and returns the stored paths only when it equals
 * that first line. I/O failures are logged as warnings and turn into false or an empty set.
 */
package com.dorsadex.studio.maven.cache;

import com.dorsadex.studio.bot.model.MavenDependency;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for saving BOT runtime dependencies in cache ROM file in local project subdir <code>target</code>.
 */
class RomCache {

    private static final Logger logger = LoggerFactory.getLogger(RomCache.class);

    Set<MavenDependency> read(File pomFile) {
        final Optional<String> checksum = calculateChecksum(pomFile);
        final File cacheFile = getCacheFile(pomFile);
        if (checksum.isPresent() && cacheFile.exists()) {
            final Pair<String, List<String>> result = readCacheFile(cacheFile);
            // A digest mismatch means the POM changed after the save, so the stored list is
            // dropped; the failure pair from readCacheFile also never matches a digest. Each path
            // is rebuilt as a dependency with null as its second argument, so only the path is
            // restored.
            return checksum.get().equals(result.getKey())
                    ? result.getValue().stream()
                        .map(line -> new MavenDependency(line, null))
                        .collect(Collectors.toSet())
                    : Collections.emptySet();
        }
        return Collections.emptySet();
    }

    boolean save(File pomFile, Set<MavenDependency> dependencies) {
        final Optional<String> checksum = calculateChecksum(pomFile);
        if (checksum.isPresent()) {
            final LinkedList<String> lines = dependencies.stream()
                    .map(MavenDependency::getPath)
                    .collect(Collectors.toCollection(LinkedList::new));
            // The digest goes first so read can check whether the list is stale before using the
            // paths.
            lines.addFirst(checksum.get());
            try {
                FileUtils.writeLines(getCacheFile(pomFile),"UTF-8", lines);
                return true;
            } catch (IOException e) {
                logger.warn("Unable to save cache file: {}", ExceptionUtils.getMessage(e));
                return false;
            }
        }
        return false;
    }

    static Optional<String> calculateChecksum(File file) {
        try (InputStream input = Files.newInputStream(file.toPath())) {
            // The digest covers the POM's raw bytes, so any edit, even whitespace, invalidates the
            // cache.
            return Optional.of(DigestUtils.md5Hex(input));
        } catch (IOException e) {
            logger.warn("Unable to calculate checksum: {}", ExceptionUtils.getMessage(e));
            return Optional.empty();
        }
    }

    static File getCacheFile(File pomFile) {
        final File projectRoot = pomFile.getParentFile();
        // For a POM at /work/app/pom.xml this gives /work/app/target/app-runtime-dependencies.txt,
        // named after the POM's parent directory.
        return new File(projectRoot, String.format("target/%s-runtime-dependencies.txt", projectRoot.getName()));
    }

    private static Pair<String, List<String>> readCacheFile(File cacheFile) {
        try {
            final List<String> lines = Files.readAllLines(cacheFile.toPath());
            // A file holding only the digest line counts as a miss, so a save with no dependencies
            // reads back the same as no cache.
            if (lines.size() > 1) {
                return new ImmutablePair<>(lines.get(0), lines.subList(1, lines.size()));
            }
        } catch (IOException e) {
            logger.warn("Unable to read cache file: {}", ExceptionUtils.getMessage(e));
        }
        return new ImmutablePair<>("", Collections.emptyList());
    }
}
