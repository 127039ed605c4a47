/*
 * Mutable bean grouping a bot task's output folder, main configuration and classpath entries,
 * filled through setters and read through getters.
 */
package com.dorsadex.studio.bot.model;

import java.util.Collections;
import java.util.Set;

public class BotTaskDataSettings {

    private String outputDataFolder;
    private BotTask mainConfig;
    /**
     * Starts as an empty immutable set, so readers never see null unless a setter passes it; add
     * fails on this default, so replace the set through the setter instead.
     */
    private Set<MavenDependency> mavenDependencies = Collections.emptySet();

    public String getOutputDataFolder() {
        return outputDataFolder;
    }

    public void setOutputDataFolder(String outputDataFolder) {
        this.outputDataFolder = outputDataFolder;
    }

    public BotTask getMainConfig() {
        return mainConfig;
    }

    public void setMainConfig(BotTask mainConfig) {
        this.mainConfig = mainConfig;
    }

    public Set<MavenDependency> getMavenDependencies() {
        return mavenDependencies;
    }

    public void setMavenDependencies(Set<MavenDependency> mavenDependencies) {
        this.mavenDependencies = mavenDependencies;
    }
}
