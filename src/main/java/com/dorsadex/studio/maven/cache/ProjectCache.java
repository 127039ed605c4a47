/*
 * Stores a POM's dependency paths in a text file under the project's target directory, headed by
 * the POM's MD5 checksum, and returns them only while the POM still hashes to that value. save
 * writes the checksum line and then one path per line. read compares the first line with the
 * current checksum and rebuilds MavenDependency objects from the remaining lines, with a null
 * second argument. Failures to hash, read, write or delete are logged as warnings and come back as
 * an empty set, false or no effect, never as exceptions.
 */
package com.dorsadex.studio.maven.cache;

import com.dorsadex.studio.bot.model.MavenDependency;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashSet;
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

class ProjectCache {

    private static final Logger logger = LoggerFactory.getLogger(ProjectCache.class);

    Set<MavenDependency> read(final File pomFile) {
        final Optional<String> checksum = calculateChecksum(pomFile);
        final File cacheFile = getCacheFile(pomFile);

        // A POM that cannot be hashed never matches a cache file, so it reads as a miss.
        if (!checksum.isPresent() || !cacheFile.exists()) {
            return Collections.emptySet();
        }

        final Pair<String, List<String>> result = readCacheFile(cacheFile);

        // readCacheFile gives an empty key for a one-line or unreadable file; a hex checksum is
        // never empty, so such a file reads as a miss.
        if (checksum.get().equals(result.getKey())) {
            return result.getValue().stream()
                    .map(line -> new MavenDependency(line, null))
                    .collect(Collectors.toCollection(LinkedHashSet::new));
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Returns true only when the file was written; false when the POM cannot be hashed or the
     * write fails.
     */
    boolean save(final File pomFile, final Set<MavenDependency> dependencies) {
        final Optional<String> checksum = calculateChecksum(pomFile);

        if (checksum.isPresent()) {
            final LinkedList<String> lines = dependencies.stream()
                    .map(MavenDependency::getPath)
                    .collect(Collectors.toCollection(LinkedList::new));

            lines.addFirst(checksum.get());

            try {
                // FileUtils creates the target directory if it is missing.
                FileUtils.writeLines(getCacheFile(pomFile), "UTF-8", lines);

                return true;
            } catch (IOException e) {
                logger.warn("Unable to save cache file: {}", ExceptionUtils.getMessage(e));
            }
        }
        return false;
    }

    void remove(final File pomFile) {
        final File cacheFile = getCacheFile(pomFile);

        if (cacheFile.exists()) {
            boolean deleted = FileUtils.deleteQuietly(cacheFile);
            if (!deleted) {
                logger.warn("Cache file hasn't been deleted: '{}'", cacheFile.getAbsolutePath());
            }
        }
    }

    /**
     * Reads the whole file through the stream; shared with InMemoryCache so both layers hash the
     * same way.
     */
    static Optional<String> calculateChecksum(final File file) {
        try (final InputStream stream = Files.newInputStream(file.toPath())) {
            return Optional.of(DigestUtils.md5Hex(stream));
        } catch (IOException e) {
            logger.warn("Unable to calculate checksum: {}", ExceptionUtils.getMessage(e));
        }

        return Optional.empty();
    }

    /**
     * The POM path must have a parent directory. For example, /work/app/pom.xml maps to
     * /work/app/target/app-runtime-dependencies.txt.
     */
    static File getCacheFile(final File pomFile) {
        final File projectRoot = pomFile.getParentFile();
        return new File(projectRoot, String.format("target/%s-runtime-dependencies.txt", projectRoot.getName()));
    }

    private static Pair<String, List<String>> readCacheFile(final File cacheFile) {
        try {
            // readAllLines decodes as UTF-8, which matches the charset save writes with.
            final List<String> lines = Files.readAllLines(cacheFile.toPath());
            // A file holding only the checksum line counts the same as an unreadable one.
            if (lines.size() > 1) {
                return new ImmutablePair<>(lines.get(0), lines.subList(1, lines.size()));
            }
        } catch (IOException e) {
            logger.warn("Unable to read cache file: {}", ExceptionUtils.getMessage(e));
        }

        return new ImmutablePair<>("", Collections.emptyList());
    }

}
