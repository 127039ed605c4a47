/*
 * Turns a few paths and flags into a ready LaunchSettings object for running a bot task inside
 * Studio. Callers get a fresh Builder from builder(), set values on it, then call build(), which
 * fills a settings object taken from the injected supplier. Every relative path is resolved
 * against a project folder found from the classpath root. Maven dependencies are fetched through
 * the provider only when the worker type or classloader mode needs a prebuilt classpath.
 */
package com.dorsadex.studio.internal;

import com.dorsadex.studio.bot.api.DependenciesProvider;
import com.dorsadex.studio.bot.model.BotTask;
import com.dorsadex.studio.bot.model.BotTaskDataSettings;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.bot.model.MavenDependency;
import com.dorsadex.studio.env.WorkerType;

import java.io.File;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public final class InternalSettingsFactory {

    private final Supplier<LaunchSettings> settingsSupplier;

    private final DependenciesProvider dependenciesProvider;

    /**
     * Read by build() to decide whether the dependency classpath is resolved; it is fixed for the
     * factory's lifetime.
     */
    private final WorkerType workerType;

    public InternalSettingsFactory(Supplier<LaunchSettings> settingsSupplier,
                                   DependenciesProvider dependenciesProvider,
                                   WorkerType workerType) {
        this.settingsSupplier = settingsSupplier;
        this.dependenciesProvider = dependenciesProvider;
        this.workerType = workerType;
    }

    public Builder builder() {
        return new Builder();
    }

    /**
     * Inner, not static, so build() reads the factory's supplier, provider and worker type; each
     * builder() call starts with every field null or false.
     */
    public final class Builder {

        private String projectPath;

        private String botTaskPath;

        private String inputDataPath;

        private String datastorePath;

        private boolean processAll;

        private boolean pf4jEnabled;

        public Builder project(String projectPath) {
            this.projectPath = projectPath;
            return this;
        }

        public Builder botTask(String botTaskPath) {
            this.botTaskPath = botTaskPath;
            return this;
        }

        public Builder inputData(String inputDataPath) {
            this.inputDataPath = inputDataPath;
            return this;
        }

        public Builder datastore(String datastorePath) {
            this.datastorePath = datastorePath;
            return this;
        }

        /**
         * One-way switch with no way to turn it back off on the same builder; it is copied to the
         * input data settings at the end of build().
         */
        public Builder processAll() {
            this.processAll = true;
            return this;
        }

        public Builder withPf4jClassloader() {
            this.pf4jEnabled = true;
            return this;
        }

        public LaunchSettings build() {
            // The bot task path is the only required input; without it build() fails here with a
            // NullPointerException before any settings are fetched.
            Objects.requireNonNull(botTaskPath, "Bot task path must be provided");

            File projectFolder = getProjectFolder(projectPath);

            LaunchSettings settings = settingsSupplier.get();
            // Stores the raw project path, which is null when project() was never called, not the
            // resolved folder.
            settings.setProjectName(projectPath);

            BotTaskDataSettings botTaskSettings = settings.getBotTaskDataSettings();

            botTaskSettings.setOutputDataFolder(projectFolder.getAbsolutePath());

            File botTaskFile = new File(projectFolder, botTaskPath);
            botTaskSettings.setMainConfig(new BotTask(botTaskFile));

            // Input data and datastore locations are only overwritten when a non-empty path was
            // given; otherwise whatever the supplied settings already hold is kept.
            if (StringUtils.isNotEmpty(inputDataPath)) {
                File inputDataFile = new File(projectFolder, inputDataPath);
                settings.getInputDataSettings()
                        .setInputDataFilePath(inputDataFile.getAbsolutePath());
            }

            if (StringUtils.isNotEmpty(datastorePath)) {
                File datastoreFolder = new File(projectFolder, datastorePath);
                settings.getDataStoreSettings()
                        .setLocation(datastoreFolder.getAbsolutePath());
            }

            settings.getClassloaderSettings()
                    .setPf4jEnabled(pf4jEnabled);

            // we don't pre-build classpath if bot runs in same JVM manner
            if (workerType != WorkerType.IN_MEMORY || pf4jEnabled) {
                Set<MavenDependency> dependencies = dependenciesProvider.get(projectFolder);
                settings.getBotTaskDataSettings()
                        .setMavenDependencies(dependencies);
            }

            settings.getInputDataSettings()
                    .setProcessAll(processAll);

            return settings;
        }

        private File getProjectFolder(String projectPath) {
            // The classes folder is the root of this class's classpath, so project paths are
            // relative to it rather than to the working directory. Its URL is decoded, so a folder
            // named with spaces or non-ASCII letters is found.
            File classesFolder = FileUtils.toFile(getClass().getResource("/"));

            if (StringUtils.isNotEmpty(projectPath)) {
                return new File(classesFolder, projectPath);
            }

            // With no project path the folder two levels above the classes root is used, e.g.
            // /work/bot/target/classes gives /work/bot.
            return classesFolder.getParentFile()
                    .getParentFile();
        }
    }
}
