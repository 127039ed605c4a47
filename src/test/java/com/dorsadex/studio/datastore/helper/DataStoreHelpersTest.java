package com.dorsadex.studio.datastore.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.studio.datastore.DatastoreServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.util.SocketUtils;

class DataStoreHelpersTest {

    @TempDir
    File project;

    @Test
    void csvFilesBecomeTablesWrittenBackToTheWorkingCopy() throws Exception {
        Path people = Files.createDirectories(project.toPath().resolve("data")).resolve("people.csv");
        Files.writeString(people, "id,Name\n1,Ann\n2,Bob\n");
        Files.writeString(people.resolveSibling("cities.csv"), "city\nRome\n");
        DatastoreServer server = new DatastoreServer(SocketUtils.findAvailableTcpPort(), "u", "p");
        server.start();
        try (Connection connection = server.connect(); Statement statement = connection.createStatement()) {
            File copy = new DataStoreWorkingCopyCreator().create(project, people.getParent().toFile());
            new DataStoresTableCreator(server).create(copy);
            DataStoreCsvFilesUpdater updater = new DataStoreCsvFilesUpdater(server);
            updater.watch(copy);

            ResultSet cities = statement.executeQuery("SELECT city FROM cities");
            cities.next();
            assertEquals("Rome", cities.getString(1));
            assertEquals(1, statement.executeUpdate("UPDATE people SET name = 'Eve' WHERE id = '2'"));
            updater.update();

            assertEquals(new File(project, "target/datastore/data"), copy);
            assertEquals(List.of("\"id\",\"Name\"", "\"1\",\"Ann\"", "\"2\",\"Eve\""),
                    Files.readAllLines(copy.toPath().resolve("people.csv")));
            assertEquals("id,Name\n1,Ann\n2,Bob\n", Files.readString(people));
        } finally {
            server.stop();
        }
    }
}
