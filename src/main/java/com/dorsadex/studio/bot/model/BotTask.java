/*
 * Immutable holder of one File, fixed at construction; nothing here checks that the file exists.
 */
package com.dorsadex.studio.bot.model;

import java.io.File;

/**
 * The bot task's configuration file that the worker runs.
 */
public class BotTask {

    private final File file;

    public BotTask(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
