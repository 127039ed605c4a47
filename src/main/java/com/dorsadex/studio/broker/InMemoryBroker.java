/*
 * Runs and stops an embedded Qpid Broker-J broker. start launches it from the bundled JSON
 * configuration, passing the port, the virtual host and a fresh temporary work folder as context
 * values. stop shuts the broker down and deletes that folder. Both methods are synchronized and
 * share the launcher and work-folder fields, which are non-null only while the broker is up.
 */
package com.dorsadex.studio.broker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.qpid.server.SystemLauncher;
import org.apache.qpid.server.model.ConfiguredObject;
import org.apache.qpid.server.model.SystemConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Qpid Broker-J broker run in memory in this JVM: AMQP 0-9-1 on a port of this machine, one
 * virtual host, user guest/guest. Its configuration is {@code broker-config.json} beside this class.
 */
public class InMemoryBroker {

    private static final Logger logger = LoggerFactory.getLogger(InMemoryBroker.class);

    private final int port;
    private final String virtualHost;
    private SystemLauncher launcher;
    private Path workDir;

    public InMemoryBroker(int port, String virtualHost) {
        this.port = port;
        this.virtualHost = virtualHost;
    }

    /**
     * Starts the broker and returns the port it listens on.
     */
    public synchronized int start() {
        try {
            // Qpid's work folder defaults to ./work; a temporary one keeps the project clean.
            workDir = Files.createTempDirectory("qpid-work");
            launcher = new SystemLauncher();
            // Type Memory keeps the broker's store in memory, and the startup output is not copied
            // to System.out.
            launcher.startup(Map.of(
                    ConfiguredObject.TYPE, "Memory",
                    SystemConfig.INITIAL_CONFIGURATION_LOCATION,
                    InMemoryBroker.class.getResource("broker-config.json").toExternalForm(),
                    SystemConfig.STARTUP_LOGGED_TO_SYSTEM_OUT, false,
                    ConfiguredObject.CONTEXT, Map.of(
                            "qpid.amqp_port", port,
                            "qpid.virtual_host", virtualHost,
                            SystemConfig.QPID_WORK_DIR, workDir.toString())));
        } catch (Exception e) {
            // Cleans up whatever was set before the failure, whether it came from the temporary
            // folder or from startup; stop skips any field that is still null.
            stop();
            throw new IllegalStateException("Unable to start the broker on port " + port, e);
        }
        logger.info("Broker started on port {}, virtual host {}", port, virtualHost);
        // Returns the port given to the constructor, not a value read back from the broker.
        return port;
    }

    /**
     * Each field is cleared after its cleanup, so a second call does nothing.
     */
    public synchronized void stop() {
        if (launcher != null) {
            launcher.shutdown();
            launcher = null;
        }
        if (workDir != null) {
            FileUtils.deleteQuietly(workDir.toFile());
            workDir = null;
        }
    }

    public int getPort() {
        return port;
    }
}
