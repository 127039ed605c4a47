/*
 * Resolves a project's runtime classpath from its Maven pom, for use as a bot's dependencies.
 * get() picks the pom and consults the cache keyed by that pom file, passing computeDependencies
 * as the loader, which builds the project through MavenProjectBuilder. An empty result, whether
 * from a failed build or an empty classpath, is replaced by the project's target/classes folder,
 * so at least the compiled classes are returned.
 */
package com.dorsadex.studio.maven;

import com.dorsadex.studio.bot.api.DependenciesProvider;
import com.dorsadex.studio.bot.model.MavenDependency;
import com.dorsadex.studio.maven.cache.DependenciesCache;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.maven.project.MavenProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MavenDependenciesProvider implements DependenciesProvider {

    private static final Logger logger = LoggerFactory.getLogger(MavenDependenciesProvider.class);

    private final MavenProjectBuilder projectBuilder;

    private final DependenciesCache cache;

    public MavenDependenciesProvider(MavenProjectBuilder projectBuilder, DependenciesCache cache) {
        this.projectBuilder = projectBuilder;
        this.cache = cache;
    }

    @Override
    public Set<MavenDependency> get(File projectRoot) {
        // prefer the flattened pom when it exists
        File flattenedPomFile = new File(projectRoot, ".flattened-pom.xml");
        File pomFile = flattenedPomFile.exists() ? flattenedPomFile : new File(projectRoot, "pom.xml");

        // A missing pom yields an empty set, without the target/classes fallback used below.
        if (!pomFile.exists()) {
            logger.debug("pom.xml does not exist in '{}'. Will return no dependencies", projectRoot);
            return Collections.emptySet();
        }

        Set<MavenDependency> dependencies = cache.computeIfAbsent(pomFile, this::computeDependencies);

        if (dependencies.isEmpty()) {
            logger.warn("Will return output directory without any dependencies");
            // The fallback path is relative to the pom's folder, e.g. /work/bot/pom.xml gives
            // /work/bot/target/classes.
            String outputDirectory = new File(pomFile.getParentFile(), "target/classes").getAbsolutePath();
            dependencies = Collections.singleton(new MavenDependency(outputDirectory, null));
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Runtime classpath: {}",
                    dependencies.stream()
                            .map(MavenDependency::getPath)
                            .collect(Collectors.toList()));
        }

        return dependencies;
    }

    private Set<MavenDependency> computeDependencies(File pomFile) {
        try {
            logger.debug("Start building maven project '{}'. This might take a while...", pomFile);

            long startTime = System.currentTimeMillis();
            MavenProject project = projectBuilder.createMavenProject(pomFile);
            long totalTime = System.currentTimeMillis() - startTime;

            logger.debug("Project build is finished in {} ms", totalTime);

            // The LinkedHashSet keeps the classpath entries in Maven's order, which decides which
            // entry wins when two hold a class of the same name.
            return project.getRuntimeClasspathElements()
                    .stream()
                    .map(path -> new MavenDependency(path, null))
                    .collect(Collectors.toCollection(LinkedHashSet::new));
        } catch (Exception e) {
            logger.error("Error occurred while building maven project", e);
            return Collections.emptySet();
        }
    }

}
