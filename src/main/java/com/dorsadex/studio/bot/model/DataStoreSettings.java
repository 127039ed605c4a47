/*
 * Mutable bean of a datastore's URL, user name and password, plus a local-mode flag and a folder
 * location; the strings start null and the flag false.
 */
package com.dorsadex.studio.bot.model;

public class DataStoreSettings {

    private String url;
    private String username;
    private String password;
    private boolean localMode;
    /**
     * Folder of the datastore's CSV files.
     */
    private String location;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLocalMode() {
        return localMode;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    /**
     * The example host prints this after a launch and treats null as meaning there is no datastore
     * working copy.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
