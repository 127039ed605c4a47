/*
 * Builds the list of Aether remote repositories used for resolution. At construction it merges the
 * repositories enabled in settings profiles with Maven Central, using a central mirror URL from
 * settings when one is found. Each repository gets the active proxy and any server credentials
 * whose id matches. For each project, `getRemoteRepositories` then appends that project's
 * repositories, and its parents', to the same shared list.
 */
package com.dorsadex.studio.maven.resolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.maven.model.Repository;
import org.apache.maven.project.MavenProject;
import org.apache.maven.settings.Mirror;
import org.apache.maven.settings.Proxy;
import org.apache.maven.settings.Server;
import org.apache.maven.settings.Settings;
import org.eclipse.aether.repository.Authentication;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.util.repository.AuthenticationBuilder;

public final class MavenRemoteRepoProvider {
    private static final String MAVEN_CENTRAL_REPO = "https://repo1.maven.org/maven2";
    private static final String MAVEN_CENTRAL_ID = "central";
    private final Settings settings;
    /**
     * Created once and extended in place by each `getRemoteRepositories` call.
     */
    private final List<RemoteRepository> commonRemoteRepositories;

    public MavenRemoteRepoProvider(MavenSubSystem system) {
        settings = system.getSettings();
        commonRemoteRepositories = getCommonRemoteRepositories(
                system.getMavenContainer().getEnabledRepositoriesFromProfile(settings)
        );
    }

    /**
     * A null project, including past the top of a parent chain, returns an empty list rather than
     * the shared one.
     */
    public List<RemoteRepository> getRemoteRepositories(MavenProject mavenProject) {
        if (mavenProject == null) {
            return Collections.emptyList();
        }

        // Recursing first appends ancestors' repositories before this project's; for example
        // grandparent, then parent, then project. The return value is not needed because the list
        // is shared.
        getRemoteRepositories(mavenProject.getParent());
        mavenProject.getRepositories().stream()
                .map(this::convertToMavenRepo)
                .forEach(commonRemoteRepositories::add);

        // Returns the shared list itself, so each call adds its project's repositories again after
        // earlier entries.
        return commonRemoteRepositories;
    }

    /**
     * The HashSet drops equal entries, so its order is unspecified.
     */
    private List<RemoteRepository> getCommonRemoteRepositories(List<RemoteRepository> remoteRepositories) {
        Set<RemoteRepository> remoteRepos = new HashSet<>(remoteRepositories);
        // With no matching mirror, the public Maven Central URL is used.
        String centralRepoURL = getCentralMirrorURL(settings.getMirrors()).orElse(MAVEN_CENTRAL_REPO);
        remoteRepos.add(convertToMavenRepo(MAVEN_CENTRAL_ID, centralRepoURL));
        return new ArrayList<>(remoteRepos);
    }

    private Optional<String> getCentralMirrorURL(List<Mirror> mirrors) {
        // The first mirror declared for `central`, for `*`, or for the central URL wins; other
        // mirrors are ignored.
        return mirrors.stream()
                .filter(m -> MAVEN_CENTRAL_ID.equals(m.getMirrorOf())
                        || "*".equals(m.getMirrorOf())
                        || MAVEN_CENTRAL_REPO.equals(m.getMirrorOf()))
                .map(Mirror::getUrl)
                .findFirst();
    }

    /**
     * Applies the same proxy and credential rules as the repositories built at construction.
     */
    public RemoteRepository convertToMavenRepo(Repository repository) {
        return convertToMavenRepo(repository.getId(), repository.getUrl());
    }

    private RemoteRepository convertToMavenRepo(String id, String url) {
        RemoteRepository.Builder remoteRepositoryBuilder = new RemoteRepository.Builder(id, "default", url);

        // The same active proxy, with its username and password, is attached to every repository
        // built here.
        Proxy activeProxy = settings.getActiveProxy();
        if (activeProxy != null) {
            Authentication auth = new AuthenticationBuilder().addUsername(activeProxy.getUsername())
                    .addPassword(activeProxy.getPassword())
                    .build();
            remoteRepositoryBuilder.setProxy(new org.eclipse.aether.repository.Proxy(
                    activeProxy.getProtocol(),
                    activeProxy.getHost(),
                    activeProxy.getPort(),
                    auth
            ));
        }

        // Credentials come from the settings server whose id equals the repository id, for example
        // `central`.
        Server server = settings.getServer(id);
        if (server != null) {
            Authentication auth = new AuthenticationBuilder().addUsername(server.getUsername())
                    .addPassword(server.getPassword()).build();
            remoteRepositoryBuilder.setAuthentication(auth);
        }
        return remoteRepositoryBuilder.build();
    }
}
