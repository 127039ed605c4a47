package com.dorsadex.studio.worker;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Worker settings from the optional classpath file {@code worker-external.properties}.
 */
class WorkerExternalProperties {

    private static final String RESOURCE = "/worker-external.properties";

    /**
     * The file's entries, or an empty map when there is no such file.
     */
    Map<String, Object> asMap() {
        Properties properties = new Properties();
        try (InputStream stream = WorkerExternalProperties.class.getResourceAsStream(RESOURCE)) {
            if (stream != null) {
                properties.load(stream);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read " + RESOURCE, e);
        }
        Map<String, Object> map = new HashMap<>();
        properties.forEach((key, value) -> map.put(key.toString(), value));
        return map;
    }
}
