/*
 * Wraps one Plexus container, created with autowiring and index-based classpath scanning, from
 * which Maven components are looked up by type. Failures in both container creation and lookup
 * surface as an unchecked IllegalStateException.
 */
package com.dorsadex.studio.maven;

import org.codehaus.plexus.ContainerConfiguration;
import org.codehaus.plexus.DefaultContainerConfiguration;
import org.codehaus.plexus.DefaultPlexusContainer;
import org.codehaus.plexus.PlexusConstants;
import org.codehaus.plexus.PlexusContainerException;
import org.codehaus.plexus.component.repository.exception.ComponentLookupException;

public final class MavenPlexusContainer {

    private final DefaultPlexusContainer mavenContainer;

    public MavenPlexusContainer() {
        // Created eagerly, so a broken Maven setup fails when this object is constructed rather
        // than at the first lookup.
        this.mavenContainer = createDefaultContainer(configuration());
    }

    public <T> T lookup(Class<T> type) {
        try {
            return mavenContainer.lookup(type);
        } catch (ComponentLookupException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private DefaultPlexusContainer createDefaultContainer(ContainerConfiguration config) {
        try {
            return new DefaultPlexusContainer(config);
        } catch (PlexusContainerException e) {
            throw new IllegalStateException("Unable to create maven container", e);
        }
    }

    private ContainerConfiguration configuration() {
        // SCANNING_INDEX finds components through their index files on the classpath instead of
        // scanning every class.
        return new DefaultContainerConfiguration()
                .setAutoWiring(true)
                .setClassPathScanning(PlexusConstants.SCANNING_INDEX);
    }
}
