/*
 * Resolves a single Maven dependency to an Aether artifact through a repository system, session
 * and list of remote repositories given at construction.
 */
package com.dorsadex.studio.maven.resolver;

import java.util.List;

import org.apache.maven.model.Dependency;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResolutionException;
import org.eclipse.aether.resolution.ArtifactResult;

public class AetherDependencyResolver {

    private final RepositorySystem repositorySystem;
    private final RepositorySystemSession repositorySession;
    private final List<RemoteRepository> repositories;

    public AetherDependencyResolver(RepositorySystem repositorySystem, RepositorySystemSession repositorySession, List<RemoteRepository> repositories) {
        this.repositorySystem = repositorySystem;
        this.repositorySession = repositorySession;
        this.repositories = repositories;
    }

    /**
     * Returns the resolved artifact, whose file points at the downloaded or locally cached copy.
     */
    public Artifact resolveDependency(Dependency dependency) {
        // Kept only for the error message.
        String artifactId = dependency.getArtifactId();

        // The Maven dependency type is passed as the artifact extension, so type `jar` looks up a
        // `.jar` file.
        Artifact aetherArtifact = new DefaultArtifact(dependency.getGroupId(),
                dependency.getArtifactId(),
                dependency.getClassifier(),
                dependency.getType(),
                dependency.getVersion());

        // The request searches exactly the repositories held by this resolver.
        ArtifactRequest req = new ArtifactRequest()
                .setRepositories(repositories)
                .setArtifact(aetherArtifact);

        ArtifactResult resolutionResult;
        try {
            resolutionResult = repositorySystem.resolveArtifact(repositorySession, req);
        } catch (ArtifactResolutionException e) {
            // A failed resolution becomes an unchecked exception naming the artifact id, for
            // example "Artifact foo could not be resolved.".
            throw new IllegalStateException(String.format("Artifact %s could not be resolved.", artifactId), e);
        }

        return resolutionResult.getArtifact();
    }
}
