/*
 * Holds one repository session, built from the user's Maven settings through Furnace's
 * MavenContainer, which MavenProjectBuilder takes for each project build.
 */
package com.dorsadex.studio.maven;

import org.apache.maven.settings.Settings;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.repository.RepositoryPolicy;
import org.jboss.forge.furnace.manager.maven.MavenContainer;

public class MavenSubSystem {

    private final DefaultRepositorySystemSession session;

    public MavenSubSystem() {
        // init sub system
        MavenContainer mavenContainer = new MavenContainer();

        RepositorySystem system = mavenContainer.getRepositorySystem();
        Settings settings = mavenContainer.getSettings();

        this.session = mavenContainer.setupRepoSession(system, settings);

        // load dependencies from local maven repository
        session.setUpdatePolicy(RepositoryPolicy.UPDATE_POLICY_NEVER);

        // for debug purposes
        session.setTransferListener(new MavenTransferLogger());
    }

    public DefaultRepositorySystemSession getSession() {
        return session;
    }
}
