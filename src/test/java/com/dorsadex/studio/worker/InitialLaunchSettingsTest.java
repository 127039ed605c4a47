/*
 * Starts the datastore and REST servers from LocalBotTaskExecutorConfiguration and checks that
 * InitialLaunchSettings points at them. It checks the datastore URL and credentials by opening a
 * real JDBC connection, and the internal app by a real HTTP request. It also checks the bot agent
 * port and the S3 settings. Servers are stopped in a finally block before the context closes.
 */
package com.dorsadex.studio.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.studio.bot.model.ControlTowerSettings;
import com.dorsadex.studio.bot.model.DataStoreSettings;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.datastore.DatastoreServer;
import com.dorsadex.studio.rest.RestServicesServer;
import com.dorsadex.studio.worker.config.LocalBotTaskExecutorConfiguration;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.DriverManager;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class InitialLaunchSettingsTest {

    @Test
    void settingsPointAtTheRunningServers() throws Exception {
        // Try-with-resources closes the context only after the finally block has stopped both
        // servers.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // A worker type that matches no initializer: the test starts the servers itself.
            context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("host",
                    Map.of("bot.execution.worker.type", "none", "s3.endpoint.url", "http://s3.test")));
            context.register(LocalBotTaskExecutorConfiguration.class);
            // Refreshed after the property source is added, so the beans see the "none" worker
            // type and the test S3 endpoint.
            context.refresh();
            DatastoreServer datastore = context.getBean(DatastoreServer.class);
            RestServicesServer restServices = context.getBean(RestServicesServer.class);
            // Both servers are started before get() so the settings are read while they run.
            datastore.start();
            restServices.start();
            try {
                LaunchSettings settings = context.getBean(InitialLaunchSettings.class).get();

                DataStoreSettings dataStore = settings.getDataStoreSettings();
                // The expected URL is read from the environment after start instead of being hard
                // coded.
                assertEquals(context.getEnvironment().getProperty("local.datastore.tcp.url"), dataStore.getUrl());
                // Opening and closing a connection proves the URL, user name and password are
                // accepted, not just well formed.
                DriverManager.getConnection(dataStore.getUrl(), dataStore.getUsername(), dataStore.getPassword())
                        .close();
                ControlTowerSettings ct = settings.getCtSettings();
                // Any path under the internal app context path is expected to answer with 200.
                URL internalApp = new URL(ct.getInternalAppHost() + ct.getInternalAppContextPath() + "/any");
                assertEquals(200, ((HttpURLConnection) internalApp.openConnection()).getResponseCode());
                // The port is carried as a string in the RPA settings, so the server's int port is
                // converted for the comparison.
                assertEquals(String.valueOf(restServices.getPort()), settings.getRpaSettings().getBotAgentPort());
                assertEquals("http://s3.test", settings.getS3Settings().getEndpointUrl());
                // No access key is among the properties set here, yet the settings must carry
                // "access-key".
                assertEquals("access-key", settings.getS3Settings().getAccessKey());
            } finally {
                // Stopped in the reverse order of starting.
                restServices.stop();
                datastore.stop();
            }
        }
    }
}
