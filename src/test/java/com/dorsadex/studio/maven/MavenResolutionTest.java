/*
 * Covers two resolution paths. ExternalDependencyConverter turns a Maven model Dependency into a
 * MavenDependency carrying its coordinates and jar path, failing on unknown artifacts.
 * DependencyOutputHandler parses dependency-listing lines fed one at a time and exposes the parsed
 * entries as a stream.
 */
package com.dorsadex.studio.maven;

import com.dorsadex.studio.bot.model.MavenDependency;
import com.dorsadex.studio.maven.resolver.ExternalDependencyConverter;
import com.dorsadex.studio.maven.resolver.MavenRemoteRepoProvider;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.maven.model.Dependency;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MavenResolutionTest {

    /**
     * Sets only the coordinates; type, classifier and scope keep the Maven model defaults.
     */
    private static Dependency dependency(String groupId, String artifactId, String version) {
        Dependency dependency = new Dependency();
        dependency.setGroupId(groupId);
        dependency.setArtifactId(artifactId);
        dependency.setVersion(version);
        return dependency;
    }

    @Test
    void externalDependencyIsResolvedFromTheLocalRepository() {
        // Fully qualified because the simple name MavenSubSystem in this package refers to
        // com.dorsadex.studio.maven.MavenSubSystem, not the resolver one.
        var subSystem = new com.dorsadex.studio.maven.resolver.MavenSubSystem();
        // The same subsystem instance is shared by the converter and the remote repository
        // provider.
        var converter = new ExternalDependencyConverter(new MavenProject(), subSystem, new MavenRemoteRepoProvider(subSystem));

        MavenDependency resolved = converter.convert(dependency("commons-io", "commons-io", "2.16.1"));

        assertEquals("commons-io:commons-io:2.16.1", resolved.getGav());
        assertEquals("commons-io-2.16.1.jar", new File(resolved.getPath()).getName());
        // The message names only the artifactId, not the full coordinates.
        var e = assertThrows(IllegalStateException.class, () -> converter.convert(dependency("no.such", "missing", "0")));
        assertEquals("Artifact missing could not be resolved.", e.getMessage());
    }

    @Test
    void dependencyListingIsParsedWithAndWithoutClassifiers() throws Exception {
        var handler = new DependencyOutputHandler();
        // Only lines after the "resolved" header and before the bare "[INFO]" count.
        // "not:a:dependency" has three parts and is skipped, and g:c after the blank line is
        // ignored. Five parts mean no classifier (g:a gives null); six parts put the classifier
        // fourth (g:b gives "tests").
        for (String line : List.of("[INFO] Scanning", "[INFO] The following files have been resolved:",
                "[INFO]    g:a:jar:1.0:compile", "[INFO]    g:b:jar:tests:2.0:test", "[INFO]    not:a:dependency",
                "[INFO]", "[INFO]    g:c:jar:3.0:compile")) {
            handler.consumeLine(line);
        }

        // String.valueOf turns the missing classifier into the text "null" so both entries can be
        // joined the same way.
        assertEquals(List.of("g:a:jar:null:1.0:compile", "g:b:jar:tests:2.0:test"), handler.getDependencies()
                .map(d -> String.join(":", d.getGroupId(), d.getArtifactId(), d.getType(), String.valueOf(d.getClassifier()),
                        d.getVersion(), d.getScope()))
                .collect(Collectors.toList()));
    }
}
