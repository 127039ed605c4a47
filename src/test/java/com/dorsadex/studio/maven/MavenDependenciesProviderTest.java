/*
 * Exercises MavenDependenciesProvider on a throwaway project folder. Each test writes a
 * one-dependency pom into the JUnit temp directory, asks a provider for the runtime classpath and
 * compares the file names of the result. The MavenProjectBuilder is built once and shared by every
 * provider, while each test gets a fresh folder. The assertions also pin down where results are
 * cached under target, when that cache is bypassed, and which pom file wins.
 */
package com.dorsadex.studio.maven;

import com.dorsadex.studio.bot.model.MavenDependency;
import com.dorsadex.studio.maven.cache.DependenciesCache;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MavenDependenciesProviderTest {

    private static MavenProjectBuilder projectBuilder;

    @TempDir
    Path project;

    @BeforeAll
    static void container() {
        // Runs once per test class, so the container and subsystem are not rebuilt for each test.
        projectBuilder = new MavenProjectBuilder(new MavenPlexusContainer(), new MavenSubSystem());
    }

    /**
     * Builds a minimal POM with the fixed coordinates bot:bot:1 and exactly one dependency; the
     * arguments are concatenated without escaping, so they must be XML-safe.
     */
    static String pom(String groupId, String artifactId, String version) {
        return "<project><modelVersion>4.0.0</modelVersion><groupId>bot</groupId><artifactId>bot</artifactId><version>1</version>"
                + "<dependencies><dependency><groupId>" + groupId + "</groupId><artifactId>" + artifactId + "</artifactId>"
                + "<version>" + version + "</version></dependency></dependencies></project>";
    }

    /**
     * Keeps only the last path element so assertions do not depend on the temp folder or the local
     * repository location, e.g. a path ending in target/classes gives "classes". The list follows
     * the set's iteration order, so assertions also check the order the provider returns.
     */
    private List<String> fileNames(Set<MavenDependency> dependencies) {
        return dependencies.stream().map(d -> new File(d.getPath()).getName()).collect(Collectors.toList());
    }

    @Test
    void runtimeClasspathIsResolvedOfflineAndCachedInTarget() throws Exception {
        Files.writeString(project.resolve("pom.xml"), pom("commons-io", "commons-io", "2.16.1"));

        var provider = new MavenDependenciesProvider(projectBuilder, new DependenciesCache());
        var dependencies = provider.get(project.toFile());

        // The project's own classes folder is expected ahead of the dependency jar.
        assertEquals(List.of("classes", "commons-io-2.16.1.jar"), fileNames(dependencies));
        // The cache file name is derived from the project folder name, e.g. a folder "junit42"
        // gives target/junit42-runtime-dependencies.txt.
        File cacheFile = project.resolve("target/" + project.getFileName() + "-runtime-dependencies.txt").toFile();
        assertTrue(cacheFile.isFile());
        // a new provider that cannot build anything is served from the cache file
        assertEquals(dependencies, new MavenDependenciesProvider(null, new DependenciesCache()).get(project.toFile()));
        // an edited pom is resolved again, not served from memory
        Files.writeString(project.resolve("pom.xml"), pom("commons-lang", "commons-lang", "2.6"));
        // The same provider now returns the new jar, so its cached result must be tied to the pom
        // contents.
        assertEquals(List.of("classes", "commons-lang-2.6.jar"), fileNames(provider.get(project.toFile())));
    }

    @Test
    void flattenedPomWinsAndABrokenPomFallsBackToTargetClasses() throws Exception {
        Files.writeString(project.resolve("pom.xml"), pom("commons-io", "commons-io", "2.16.1"));
        // Both files exist and name different dependencies; the expected commons-lang jar shows
        // .flattened-pom.xml is chosen over pom.xml.
        Files.writeString(project.resolve(".flattened-pom.xml"), pom("commons-lang", "commons-lang", "2.6"));
        assertEquals(List.of("classes", "commons-lang-2.6.jar"),
                fileNames(new MavenDependenciesProvider(projectBuilder, new DependenciesCache()).get(project.toFile())));

        // An unclosed root element makes the flattened pom unparseable, while pom.xml is still
        // valid.
        Files.writeString(project.resolve(".flattened-pom.xml"), "<project>");
        // A fresh cache rules out a stored answer; the result is just target/classes with a null
        // second argument, so the valid pom.xml is not used as a fallback.
        assertEquals(Set.of(new MavenDependency(project.resolve("target/classes").toString(), null)),
                new MavenDependenciesProvider(projectBuilder, new DependenciesCache()).get(project.toFile()));
    }
}
