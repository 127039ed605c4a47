package com.dorsadex.studio.iacd;

import com.dorsadex.studio.process.WindowsRegistry;

import java.nio.file.Paths;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

class IacDeveloperPathTest {

    private static WindowsRegistry registry(String installDir) {
        return new WindowsRegistry() {
            @Override
            public Optional<String> readValue(String catalog, String keyName) {
                assertEquals(IacDeveloperPath.REG_KEY + "/" + IacDeveloperPath.INSTALL_DIR_NAME, catalog + "/" + keyName);
                if (installDir == null) fail("registry read off Windows");
                return Optional.of(installDir);
            }
        };
    }

    private static Optional<String> lookUp(String property, boolean windows, String registryValue) {
        System.setProperty(IacDeveloperPath.IACD_PATH_KEY, property);
        var path = new IacDeveloperPath(windows, registry(registryValue));
        path.clearCache();
        return path.get().map(Object::toString);
    }

    @AfterEach
    void clear() {
        System.clearProperty(IacDeveloperPath.IACD_PATH_KEY);
        new IacDeveloperPath().clearCache();
    }

    @Test
    void propertyWinsBlankFallsThroughToTheRegistryOnWindowsOnly() {
        assertEquals(Optional.of(Paths.get("/opt/iacd").toString()), lookUp("/opt/iacd", true, "C:\\IACD"));
        assertEquals(Optional.of("C:\\IACD"), lookUp(" ", true, "C:\\IACD"));
        assertEquals(Optional.empty(), lookUp("", false, null));
    }

    @Test
    void theFirstLookupIsCached() {
        assertEquals(Optional.empty(), lookUp("", false, null));
        System.setProperty(IacDeveloperPath.IACD_PATH_KEY, "/opt/iacd");
        assertEquals(Optional.empty(), new IacDeveloperPath(false, registry(null)).get());
    }
}
