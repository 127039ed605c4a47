/*
 * Loads CSV files into the datastore: create drops and recreates one table per file over a single
 * connection. The static csvFiles and table methods are shared with DataStoreCsvFilesUpdater, so
 * loading and writing back pick the same files and the same table names.
 */
package com.dorsadex.studio.datastore.helper;

import com.dorsadex.studio.datastore.DatastoreServer;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Makes one table in the local datastore per CSV file of a folder, filled from the file. The table
 * is named after the file without {@code .csv}; the file's header line gives its columns.
 */
public class DataStoresTableCreator {

    private static final String CSV = ".csv";

    private final DatastoreServer datastoreServer;

    public DataStoresTableCreator(DatastoreServer datastoreServer) {
        this.datastoreServer = datastoreServer;
    }

    /**
     * An older table of the same name is replaced.
     */
    public void create(File folder) {
        // A failure stops at that file: tables already made for earlier files remain, and the
        // SQLException is rethrown unchecked.
        try (Connection connection = datastoreServer.connect();
             PreparedStatement setFile = connection.prepareStatement("SET @file = ?");
             Statement statement = connection.createStatement()) {
            for (File file : csvFiles(folder)) {
                String table = table(file);
                // CREATE TABLE leaves parameters unbound, so the file name goes through a variable.
                setFile.setString(1, file.getAbsolutePath());
                setFile.execute();
                statement.execute("DROP TABLE IF EXISTS " + table);
                // caseSensitiveColumnNames keeps the header names as written instead of
                // upper-casing them.
                statement.execute("CREATE TABLE " + table
                        + " AS SELECT * FROM CSVREAD(@file, NULL, 'charset=UTF-8 caseSensitiveColumnNames=true')");
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to create the datastore tables of " + folder, e);
        }
    }

    static File[] csvFiles(File folder) {
        // Matches names ending in lower-case .csv only, compared case-sensitively; subfolders are
        // not searched.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(CSV));
        // listFiles gives null when the folder is missing or cannot be read. That becomes an empty
        // array, so create and update then do nothing.
        return files == null ? new File[0] : files;
    }

    /**
     * The quoted table name of a CSV file.
     */
    static String table(File csvFile) {
        String name = csvFile.getName();
        // Drops the four-character extension and doubles any inner quote: a"b.csv gives "a""b".
        // The name must end with .csv, which csvFiles ensures.
        return '"' + name.substring(0, name.length() - CSV.length()).replace("\"", "\"\"") + '"';
    }
}
