/*
 * Finds the IACD installation directory and caches the result for the whole JVM. A non-blank
 * iac.developer.install.dir system property wins. Otherwise, on Windows only, the InstallDir value
 * under a fixed registry key is read. The lookup runs on the first get call. Its outcome,
 * including not found, is stored in a static reference that every instance shares until clearCache
 * empties it.
 */
package com.dorsadex.studio.iacd;

import com.dorsadex.studio.process.WindowsRegistry;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class IacDeveloperPath implements Supplier<Optional<Path>> {
    public final static String IACD_PATH_KEY = "iac.developer.install.dir";
    public final static String REG_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\DorsaDex\\Intelligent Automation Cloud Developer";
    public final static String INSTALL_DIR_NAME = "InstallDir";

    /**
     * Holds a PathReference rather than a Path, so a failed lookup (null path) is also cached and
     * not repeated; null here means no lookup has happened yet.
     */
    private final static AtomicReference<PathReference> cachedPath = new AtomicReference<>();

    private final boolean isWindows;
    private final WindowsRegistry registry;

    public IacDeveloperPath() {
        this(SystemUtils.IS_OS_WINDOWS, new WindowsRegistry());
    }

    IacDeveloperPath(boolean isWindows, WindowsRegistry registry) {
        this.isWindows = isWindows;
        this.registry = registry;
    }

    @Override
    public Optional<Path> get() {
        var reference = cachedPath.get();
        if (reference == null) {
            reference = new PathReference(getPath());
            cachedPath.set(reference);
        }
        return Optional.ofNullable(reference.path);
    }

    void clearCache() {
        cachedPath.set(null);
    }

    private Path getPath() {
        var propPath = getPathFromProperty();
        return null == propPath ? getPathFromWinReg() : propPath;
    }

    private Path getPathFromProperty() {
        var iacdPath = System.getProperty(IACD_PATH_KEY);
        return StringUtils.isNotBlank(iacdPath) ? Paths.get(iacdPath) : null;
    }

    /**
     * Off Windows the registry is never read, so with no system property the result is empty.
     */
    private Path getPathFromWinReg() {
        return isWindows
                ? registry.readValue(REG_KEY, INSTALL_DIR_NAME)
                .map(Paths::get)
                .orElse(null)
                : null;
    }

    private static final class PathReference {
        /**
         * Contains {@code null} if IACD path is not found
         */
        final Path path;

        public PathReference(Path path) {
            this.path = path;
        }
    }


}
