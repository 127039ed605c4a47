/*
 * Carries a folder from the pre-processor's watch call to the post-processor's update call. On
 * update it exports each of that folder's tables through a new server connection with H2's
 * CSVWRITE, overwriting the CSV files.
 */
package com.dorsadex.studio.datastore.helper;

import com.dorsadex.studio.datastore.DatastoreServer;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes the datastore tables of a watched folder back to their CSV files. One instance is shared
 * by the datastore pre-processor, which watches the folder, and the post-processor, which updates.
 */
public class DataStoreCsvFilesUpdater {

    private final DatastoreServer datastoreServer;
    /**
     * Volatile, so a folder set on one thread is seen by another; null means there is nothing to
     * write.
     */
    private volatile File folder;

    public DataStoreCsvFilesUpdater(DatastoreServer datastoreServer) {
        this.datastoreServer = datastoreServer;
    }

    public void watch(File folder) {
        this.folder = folder;
    }

    /**
     * Writes each table back to its CSV file in the watched folder; nothing when no folder is
     * watched.
     */
    public void update() {
        // Read once, so a concurrent watch cannot switch folders partway through this update.
        File watched = folder;
        if (watched == null) {
            return;
        }
        try (Connection connection = datastoreServer.connect();
             PreparedStatement write = connection.prepareStatement("CALL CSVWRITE(?, ?, 'charset=UTF-8')")) {
            // Only tables whose CSV file is still in the folder are written. Example: orders.csv
            // gets table "orders" written back over it.
            for (File file : DataStoresTableCreator.csvFiles(watched)) {
                write.setString(1, file.getAbsolutePath());
                write.setString(2, "SELECT * FROM " + DataStoresTableCreator.table(file));
                write.execute();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to write the datastore tables to " + watched, e);
        }
    }
}
