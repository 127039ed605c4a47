/*
 * Mutable bean with a single flag, false until set, carried inside the launch settings.
 */
package com.dorsadex.studio.bot.model;

public class ClassloaderSettings {

    private boolean pf4jEnabled;

    public boolean isPf4jEnabled() {
        return pf4jEnabled;
    }

    public void setPf4jEnabled(boolean pf4jEnabled) {
        this.pf4jEnabled = pf4jEnabled;
    }
}
