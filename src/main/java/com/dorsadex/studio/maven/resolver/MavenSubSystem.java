/*
 * Holds a Maven container together with the settings, repository system and repository session it
 * creates. Other resolver classes use these shared objects.
 */
package com.dorsadex.studio.maven.resolver;

import org.apache.maven.settings.Settings;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.jboss.forge.furnace.manager.maven.MavenContainer;

public class MavenSubSystem {
    private final MavenContainer mavenContainer = new MavenContainer();
    private final DefaultRepositorySystemSession session;
    private final Settings settings;
    /**
     * Field initializers run in declaration order before the constructor body, so the container
     * and repository system exist when the session is set up below.
     */
    private final RepositorySystem system = mavenContainer.getRepositorySystem();

    public MavenSubSystem() {
        settings = mavenContainer.getSettings();
        // The session is built from the container's settings and the repository system.
        session = mavenContainer.setupRepoSession(system, settings);
    }

    public DefaultRepositorySystemSession getSession() {
        return session;
    }

    public Settings getSettings() {
        return settings;
    }

    public RepositorySystem getRepositorySystem() {
        return system;
    }

    public MavenContainer getMavenContainer() {
        return mavenContainer;
    }
}
