/*
 * Mutable bean of two strings, a host and a context path, both null until set; LaunchSettings
 * creates one instance and callers fill it in place.
 */
package com.dorsadex.studio.bot.model;

public class ControlTowerSettings {

    private String internalAppHost;
    private String internalAppContextPath;

    public String getInternalAppHost() {
        return internalAppHost;
    }

    public void setInternalAppHost(String internalAppHost) {
        this.internalAppHost = internalAppHost;
    }

    public String getInternalAppContextPath() {
        return internalAppContextPath;
    }

    public void setInternalAppContextPath(String internalAppContextPath) {
        this.internalAppContextPath = internalAppContextPath;
    }
}
