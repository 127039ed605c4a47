/*
 * Makes a fresh copy of a datastore folder inside the project's target folder, using commons-io.
 */
package com.dorsadex.studio.datastore.helper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.FileUtils;

/**
 * Copies a bot project's datastore folder under the project's target folder, so a launch changes
 * the copy and never the user's files.
 */
public class DataStoreWorkingCopyCreator {

    /**
     * Copies the folder to {@code <projectFolder>/target/datastore/<folder name>}, replacing an
     * older copy, and returns the copy.
     */
    public File create(File projectFolder, File datastoreFolder) {
        // Example: project /p and folder /q/datastore give /p/target/datastore/datastore. Only the
        // folder's name is kept, so two folders with the same name share one copy.
        File copy = new File(projectFolder, "target/datastore/" + datastoreFolder.getName());
        try {
            // Deleting first removes files the source no longer has; a copy that does not exist
            // yet is not an error.
            FileUtils.deleteDirectory(copy);
            FileUtils.copyDirectory(datastoreFolder, copy);
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to copy the datastore folder " + datastoreFolder, e);
        }
        return copy;
    }
}
