/*
 * Property source backed by the worker properties file inside an IACD installation. It also
 * rewrites the secure-storage client certificate setting into an absolute real path. fromPath
 * tries the current-worker file first and falls back to the plain worker file. The constructor
 * loads the file at once, so a missing file surfaces as an IllegalStateException.
 */
package com.dorsadex.studio.iacd;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.lang.NonNull;

public class WorkerResourcePropertySource extends ResourcePropertySource {

    private final Path iacDeveloperRoot;

    private WorkerResourcePropertySource(Resource resource, Path iacDeveloperRoot) throws IOException {
        // Both candidate files register under this same source name.
        super("worker-application-java21.properties", resource);
        this.iacDeveloperRoot = iacDeveloperRoot;
    }

    static WorkerResourcePropertySource fromPath(Path path) {
        try {
            return fromPathByFilePath("RPA/worker/current-worker-application-java21.properties", path);
        } catch (IllegalStateException e) {
            return fromPathByFilePath("RPA/worker/worker-application-java21.properties", path);
        }
    }

    private static WorkerResourcePropertySource fromPathByFilePath(String filePath, Path rootPath) {
        final var propertiesPath = rootPath.resolve(filePath);
        final var propertiesResource = new FileSystemResource(propertiesPath.toFile());
        try {
            return new WorkerResourcePropertySource(propertiesResource, rootPath);
        } catch (IOException e) {
            throw new IllegalStateException(
                    String.format("Unable to find '%s' in IACD installation folder", propertiesPath.getFileName()), e);
        }
    }

    @Override
    public Object getProperty(@NonNull String name) {
        final var property = super.getProperty(name);
        if (property == null) return null;
        // Only this key is rewritten: a value certs/client.p12 with root /opt/iacd becomes the
        // real path of /opt/iacd/RPA/certs/client.p12, and an absolute value stays as it is,
        // because resolve returns it unchanged.
        return name.equals("secure.storage.client.certificate")
                ? toAbsoluteCertificatePath(property.toString())
                : property;
    }

    private String toAbsoluteCertificatePath(String certificatePath) {
        final var resolvedPath = iacDeveloperRoot.resolve("RPA").resolve(certificatePath);
        try {
            // toRealPath follows symbolic links and fails for a file that does not exist, so a
            // missing certificate throws on every lookup of this key.
            return resolvedPath.toRealPath().toString();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to find secure storage certificate in IACD installation folder", e);
        }
    }

}
