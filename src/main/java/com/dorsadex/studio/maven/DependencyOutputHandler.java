/*
 * Collects dependency coordinates from the console output of a Maven invocation and parses them
 * into Maven Dependency objects. `consumeLine` is fed each output line and captures the block of
 * lines between the "The following files have been resolved:" marker and the next blank line.
 * `getDependencies` is called afterwards and parses the captured lines, dropping any that lack
 * five or six colon-separated parts.
 */
package com.dorsadex.studio.maven;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.model.Dependency;
import org.apache.maven.shared.invoker.InvocationOutputHandler;

/**
 * This class parses outputs from maven invocation.
 * All the outputs are parsed, dependency that do not follow maven dependency
 * syntax are filtered out.
 */
class DependencyOutputHandler implements InvocationOutputHandler {
    /**
     * Raw captured lines, in output order.
     */
    private final List<String> dependencies = new ArrayList<>();
    /**
     * True while inside a resolved-files block; it can be switched on again by a later marker.
     */
    private boolean take = false;

    @Override
    public void consumeLine(String line) throws IOException {
        // Strips the `[INFO]` log prefix and surrounding whitespace; a null line becomes an empty
        // string.
        String sanitizedLine = StringUtils.trimToEmpty(StringUtils.removeStart(line, "[INFO]"));

        if (!take && sanitizedLine.contains("The following files have been resolved:")) {
            take = true;
        } else if (take && StringUtils.isBlank(sanitizedLine)) {
            take = false;
        } else if (take) {
            dependencies.add(sanitizedLine);
        }
    }

    /**
     * Parsing happens on each call, so the stream reflects all lines captured so far.
     */
    public Stream<Dependency> getDependencies() {
        return dependencies.stream()
                .map(this::parseDependency)
                .flatMap(dependency -> dependency.map(Stream::of).orElseGet(Stream::empty));
    }

    private Optional<Dependency> parseDependency(String line) {
        Deque<String> parts = new ArrayDeque<>(Arrays.asList(line.split(":")));

        // Only `group:artifact:type:version:scope` or
        // `group:artifact:type:classifier:version:scope` are accepted.
        if (parts.size() != 5 && parts.size() != 6) {
            return Optional.empty();
        }

        Dependency dependency = new Dependency();
        dependency.setGroupId(parts.poll());
        dependency.setArtifactId(parts.poll());
        dependency.setType(parts.poll());
        // After three polls, three remaining parts mean a classifier is present; for example
        // `g:a:jar:tests:1.0:test` yields classifier `tests`, version `1.0` and scope `test`.
        if (parts.size() == 3) {
            dependency.setClassifier(parts.poll());
        }
        dependency.setVersion(parts.poll());
        dependency.setScope(parts.poll());

        return Optional.of(dependency);
    }
}
