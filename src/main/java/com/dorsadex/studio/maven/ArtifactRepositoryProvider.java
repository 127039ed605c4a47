/*
 * Provides a Maven artifact repository that points at the local repository directory. It uses the
 * `maven.repo.local` system property when set, otherwise `~/.m2/repository`. Both its snapshot and
 * release policies are default ArtifactRepositoryPolicy instances.
 */
package com.dorsadex.studio.maven;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.repository.ArtifactRepositoryPolicy;
import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.artifact.repository.layout.DefaultRepositoryLayout;

public final class ArtifactRepositoryProvider {

    /**
     * Built once per provider instance, so system properties are read only at construction.
     */
    private final MavenArtifactRepository localRepository = new MavenArtifactRepository("local",
            getLocalRepositoryPath(),
            new DefaultRepositoryLayout(),
            new ArtifactRepositoryPolicy(),
            new ArtifactRepositoryPolicy());

    public ArtifactRepository getLocalRepository() {
        return localRepository;
    }

    private String getLocalRepositoryPath() {
        String mavenRepoLocal = System.getProperty("maven.repo.local");
        // A blank or unset `maven.repo.local` falls back to the user's home directory.
        Path repoPath = StringUtils.isNotBlank(mavenRepoLocal)
                ? Paths.get(mavenRepoLocal)
                : Paths.get(System.getProperty("user.home"), "/.m2/repository/");
        return repoPath.toUri().toString();
    }
}
