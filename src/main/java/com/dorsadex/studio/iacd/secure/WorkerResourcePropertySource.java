/*
 * Property source backed by `RPA/worker/worker-application.properties` under an IAC Developer
 * installation root. Values are read from the file as loaded by ResourcePropertySource. The client
 * certificate key is the exception: its relative value is rewritten into an absolute, existing
 * path under the installation's `RPA` folder.
 */
package com.dorsadex.studio.iacd.secure;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.lang.NonNull;

/**
 * Get the 'worker-application.properties' file from the path specified.
 */
class WorkerResourcePropertySource extends ResourcePropertySource {

    /**
     * Root used to resolve the certificate path at lookup time.
     */
    private final Path iacDeveloperRoot;

    /**
     * The superclass loads the properties when constructed, so an unreadable or missing file fails
     * here with IOException.
     */
    private WorkerResourcePropertySource(Resource resource, Path iacDeveloperRoot) throws IOException {
        super("worker-application.properties", resource);
        this.iacDeveloperRoot = iacDeveloperRoot;
    }

    static WorkerResourcePropertySource fromPath(Path path) {
        // Example: root `/opt/iacd` gives `/opt/iacd/RPA/worker/worker-application.properties`.
        Path propertiesPath = path.resolve("RPA/worker/worker-application.properties");
        Resource propertiesResource = new FileSystemResource(propertiesPath.toFile());

        try {
            return new WorkerResourcePropertySource(propertiesResource, path);
        } catch (IOException e) {
            // Converted to an unchecked exception so callers such as the post-processor need no
            // checked-exception handling.
            throw new IllegalStateException("Unable to find 'worker-application.properties' in IACD installation folder", e);
        }
    }

    @Override
    public Object getProperty(@NonNull String name) {
        Object property = super.getProperty(name);
        if (property == null) {
            return null;
        }

        // Only this key is rewritten; every other value is returned exactly as stored in the file.
        return name.equals("secure.storage.client.certificate") ?
                toAbsoluteCertificatePath(property.toString()) : property;
    }

    private String toAbsoluteCertificatePath(String certificatePath) {
        // Example: value `certs/client.p12` with root `/opt/iacd` resolves to
        // `/opt/iacd/RPA/certs/client.p12`. An absolute value is kept as-is by `Path.resolve`.
        Path resolvedPath = iacDeveloperRoot.resolve("RPA").resolve(certificatePath);
        try {
            // `toRealPath` requires the file to exist and resolves symbolic links. A missing
            // certificate therefore throws on every lookup of this key.
            return resolvedPath.toRealPath().toString();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to find secure storage certificate in IACD installation folder", e);
        }
    }
}
