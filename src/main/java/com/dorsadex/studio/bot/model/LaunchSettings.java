/*
 * Root of the settings tree sent to the worker: a project name plus eight nested settings objects.
 * Each nested object is final and created with the instance, so callers reach it through its
 * getter and change it in place. Only the project name can be replaced.
 */
package com.dorsadex.studio.bot.model;

/**
 * Everything a worker needs to run one bot task. The nested settings are created here and never
 * null, so callers fill them in place.
 */
public class LaunchSettings {

    /**
     * The only top-level value with a setter; it stays null until set.
     */
    private String projectName;
    private final DataStoreSettings dataStoreSettings = new DataStoreSettings();
    private final ControlTowerSettings ctSettings = new ControlTowerSettings();
    private final RpaSettings rpaSettings = new RpaSettings();
    private final S3Settings s3Settings = new S3Settings();
    private final BotTaskDataSettings botTaskDataSettings = new BotTaskDataSettings();
    private final InputDataSettings inputDataSettings = new InputDataSettings();
    private final ClassloaderSettings classloaderSettings = new ClassloaderSettings();
    private final SecureProviderSettings secureProviderSettings = new SecureProviderSettings();

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public DataStoreSettings getDataStoreSettings() {
        return dataStoreSettings;
    }

    public ControlTowerSettings getCtSettings() {
        return ctSettings;
    }

    public RpaSettings getRpaSettings() {
        return rpaSettings;
    }

    public S3Settings getS3Settings() {
        return s3Settings;
    }

    public BotTaskDataSettings getBotTaskDataSettings() {
        return botTaskDataSettings;
    }

    public InputDataSettings getInputDataSettings() {
        return inputDataSettings;
    }

    public ClassloaderSettings getClassloaderSettings() {
        return classloaderSettings;
    }

    /**
     * The returned object holds a mutable map, so entries put into it are serialized with these
     * settings when the launch sends them.
     */
    public SecureProviderSettings getSecureProviderSettings() {
        return secureProviderSettings;
    }
}
