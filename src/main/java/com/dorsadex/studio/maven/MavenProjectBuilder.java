/*
 * Builds a MavenProject model from a pom file with its dependencies resolved, using the
 * ProjectBuilder component from the Plexus container and the repository session held by
 * MavenSubSystem. Problems found while reading the model, collecting the dependency graph or
 * resolving artifacts are logged as warnings and do not stop the project from being returned.
 */
package com.dorsadex.studio.maven;

import java.io.File;

import org.apache.maven.project.DefaultProjectBuildingRequest;
import org.apache.maven.project.DependencyResolutionResult;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.ProjectBuilder;
import org.apache.maven.project.ProjectBuildingException;
import org.apache.maven.project.ProjectBuildingRequest;
import org.apache.maven.project.ProjectBuildingResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MavenProjectBuilder {

    private static final Logger logger = LoggerFactory.getLogger(MavenProjectBuilder.class);

    private final ProjectBuilder projectBuilder;

    private final MavenSubSystem mavenSubSystem;

    public MavenProjectBuilder(MavenPlexusContainer container, MavenSubSystem mavenSubSystem) {
        // The lookup runs once here, so a missing ProjectBuilder component makes construction fail
        // with IllegalStateException.
        this.projectBuilder = container.lookup(ProjectBuilder.class);
        this.mavenSubSystem = mavenSubSystem;
    }

    public MavenProject createMavenProject(File pomFile) throws ProjectBuildingException {
        ProjectBuildingRequest request = new DefaultProjectBuildingRequest();
        request.setRepositorySession(mavenSubSystem.getSession());
        request.setResolveDependencies(true);
        // With plugin processing off only the model and dependencies are built; passing the JVM's
        // system properties lets -D values take part in interpolation and profile activation.
        request.setProcessPlugins(false);
        request.setSystemProperties(System.getProperties());

        // A fatal model error throws ProjectBuildingException to the caller instead of reaching
        // the logging below.
        ProjectBuildingResult buildingResult = projectBuilder.build(pomFile, request);
        DependencyResolutionResult resolutionResult = buildingResult.getDependencyResolutionResult();

        logModelProblems(buildingResult);
        logCollectionErrors(resolutionResult);
        logResolutionErrors(resolutionResult);

        return buildingResult.getProject();
    }

    private void logModelProblems(ProjectBuildingResult buildingResult) {
        buildingResult.getProblems()
                .stream()
                .map(Object::toString)
                .forEach(logger::warn);
    }

    private void logCollectionErrors(DependencyResolutionResult resolutionResult) {
        resolutionResult.getCollectionErrors()
                .forEach(e -> logger.warn("Error occurred while building the dependency graph", e));
    }

    private void logResolutionErrors(DependencyResolutionResult resolutionResult) {
        // The error is the last argument, so SLF4J logs it as a throwable with its stack trace
        // while the dependency fills the placeholder.
        resolutionResult.getUnresolvedDependencies()
                .forEach(dependency -> resolutionResult.getResolutionErrors(dependency)
                        .forEach(error -> logger.warn("Error occurred while resolving '{}'", dependency, error)));
    }
}
