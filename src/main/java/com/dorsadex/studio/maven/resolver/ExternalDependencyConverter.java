/*
 * Turns a Maven dependency into a MavenDependency holding the resolved artifact's absolute file
 * path and its `group:artifact:version` key. Resolution goes through an AetherDependencyResolver
 * built at construction from the Maven subsystem's repository system and session, plus the remote
 * repositories of the given project and its parents.
 */
package com.dorsadex.studio.maven.resolver;

import com.dorsadex.studio.bot.model.MavenDependency;

import java.util.List;

import org.apache.maven.artifact.ArtifactUtils;
import org.apache.maven.model.Dependency;
import org.apache.maven.project.MavenProject;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.repository.RemoteRepository;

public class ExternalDependencyConverter {

    private final AetherDependencyResolver resolver;

    public ExternalDependencyConverter(MavenProject mavenProject,
                                       MavenSubSystem mavenSubSystem,
                                       MavenRemoteRepoProvider mavenRemoteRepoProvider) {

        // The returned list is the provider's own list, so later calls on the same provider add to
        // what this resolver searches.
        List<RemoteRepository> remoteRepositories = mavenRemoteRepoProvider.getRemoteRepositories(mavenProject);
        resolver = new AetherDependencyResolver(mavenSubSystem.getRepositorySystem(),
                mavenSubSystem.getSession(), remoteRepositories);
    }

    /**
     * Resolution failure propagates as IllegalStateException from the resolver.
     */
    public MavenDependency convert(Dependency dependency) {
        Artifact artifact = resolver.resolveDependency(dependency);

        // Example: `org.foo`, `bar`, `1.0` gives `org.foo:bar:1.0`; classifier and type are not
        // part of the key.
        String gav = ArtifactUtils.key(dependency.getGroupId(),
                dependency.getArtifactId(),
                dependency.getVersion());

        String artifactFilePath = artifact.getFile().getAbsolutePath();
        return new MavenDependency(artifactFilePath, gav);
    }
}
