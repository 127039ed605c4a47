/*
 * Supplies the starting LaunchSettings for local runs, pointing the data store at the local
 * datastore server's URL, the control-tower internal host and bot-agent port at the REST services
 * port, and S3 at configured values. Spring fills the @Value fields after construction, so get()
 * gives meaningful results only on the managed bean, and fields without a default stop startup
 * when their property is missing.
 */
package com.dorsadex.studio.worker;

import com.dorsadex.studio.bot.model.ControlTowerSettings;
import com.dorsadex.studio.bot.model.DataStoreSettings;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.bot.model.RpaSettings;
import com.dorsadex.studio.bot.model.S3Settings;
import com.dorsadex.studio.datastore.DatastoreServer;
import com.dorsadex.studio.rest.RestServicesServer;

import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Value;

public final class InitialLaunchSettings implements Supplier<LaunchSettings> {

    @Value("${local.datastore.username}")
    private String datastoreUsername;

    @Value("${local.datastore.password}")
    private String datastorePassword;

    @Value("${mock.server.context.path}")
    private String mockServerContextPath;

    /**
     * The three S3 properties fall back to the literal text after the colon when unset.
     */
    @Value("${s3.endpoint.url:localhost}")
    private String s3Endpoint;

    @Value("${s3.access-key:access-key}")
    private String s3AccessKey;

    @Value("${s3.secret-key:secret-key}")
    private String s3SecretKey;

    private final RestServicesServer restServices;
    private final DatastoreServer datastoreServer;

    public InitialLaunchSettings(RestServicesServer restServices, DatastoreServer datastoreServer) {
        this.restServices = restServices;
        this.datastoreServer = datastoreServer;
    }

    @Override
    public LaunchSettings get() {
        // A new object on each call, so one caller's changes never reach another; the nested
        // settings returned by its getters are written to without null checks.
        LaunchSettings settings = new LaunchSettings();

        DataStoreSettings dataStoreSettings = settings.getDataStoreSettings();
        dataStoreSettings.setUrl(datastoreServer.getLocalUrl());
        dataStoreSettings.setUsername(datastoreUsername);
        dataStoreSettings.setPassword(datastorePassword);
        dataStoreSettings.setLocalMode(true);

        int restServicesPort = restServices.getPort();
        ControlTowerSettings ctSettings = settings.getCtSettings();
        ctSettings.setInternalAppHost(String.format("http://localhost:%d", restServicesPort));
        ctSettings.setInternalAppContextPath(mockServerContextPath);

        RpaSettings rpaSettings = settings.getRpaSettings();
        // Fixed value, stored as a string like the agent port below.
        rpaSettings.setBotRelayPort("1");
        rpaSettings.setBotAgentPort(String.valueOf(restServicesPort));

        S3Settings s3Settings = settings.getS3Settings();
        s3Settings.setEndpointUrl(s3Endpoint);
        s3Settings.setAccessKey(s3AccessKey);
        s3Settings.setSecretKey(s3SecretKey);

        return settings;
    }
}
