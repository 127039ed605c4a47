/*
 * Assembles a LaunchSettings object for local runs from injected application properties. It fills
 * the data store, control tower, RPA and S3 sections. The `@Value` fields are filled only when
 * Spring creates and injects the instance, so `settings()` must be called on a Spring-managed
 * instance.
 */
package com.dorsadex.studio.internal;

import com.dorsadex.studio.bot.model.ControlTowerSettings;
import com.dorsadex.studio.bot.model.DataStoreSettings;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.bot.model.RpaSettings;
import com.dorsadex.studio.bot.model.S3Settings;

import org.springframework.beans.factory.annotation.Value;

/**
 * Provides launch settings taken from application properties.
 */
final class LaunchSettingsProvider {

    /**
     * These placeholders have no defaults, so a missing property fails injection.
     */
    @Value("${local.datastore.tcp.url}")
    private String datastoreUrl;

    @Value("${local.datastore.username}")
    private String datastoreUsername;

    @Value("${local.datastore.password}")
    private String datastorePassword;

    @Value("${mock.server.port}")
    private int mockServerPort;

    @Value("${mock.server.context.path}")
    private String mockServerContextPath;

    /**
     * The S3 placeholders fall back to fixed defaults, for example `localhost` as the endpoint
     * when `s3.endpoint.url` is absent.
     */
    @Value("${s3.endpoint.url:localhost}")
    private String s3Endpoint;

    @Value("${s3.access-key:access-key}")
    private String s3AccessKey;

    @Value("${s3.secret-key:secret-key}")
    private String s3SecretKey;

    /**
     * Each call builds a fresh LaunchSettings, so changes to a returned object do not affect later
     * calls.
     */
    LaunchSettings settings() {
        LaunchSettings settings = new LaunchSettings();

        DataStoreSettings dataStoreSettings = settings.getDataStoreSettings();
        dataStoreSettings.setUrl(datastoreUrl);
        dataStoreSettings.setUsername(datastoreUsername);
        dataStoreSettings.setPassword(datastorePassword);
        // Marks the data store as running in local mode.
        dataStoreSettings.setLocalMode(true);

        ControlTowerSettings ctSettings = settings.getCtSettings();
        ctSettings.setInternalAppHost(String.format("http://localhost:%d", mockServerPort));
        ctSettings.setInternalAppContextPath(mockServerContextPath);

        RpaSettings rpaSettings = settings.getRpaSettings();
        // Both RPA ports are fixed to the string `1` rather than read from properties.
        rpaSettings.setBotRelayPort("1");
        rpaSettings.setBotAgentPort("1");

        S3Settings s3Settings = settings.getS3Settings();
        s3Settings.setEndpointUrl(s3Endpoint);
        s3Settings.setAccessKey(s3AccessKey);
        s3Settings.setSecretKey(s3SecretKey);

        return settings;
    }
}
