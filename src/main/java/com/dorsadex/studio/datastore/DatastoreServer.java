/*
 * Hosts an H2 in-memory database and exposes it over TCP. start opens a local connection, which
 * creates and holds the database, then starts the TCP server. stop stops the server and then
 * closes that connection; once the last connection closes, H2 drops the in-memory database and its
 * tables. Both methods are synchronized over the two fields.
 */
package com.dorsadex.studio.datastore;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.tools.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An H2 TCP server, on a port of this machine, serving one in-memory database. The database lives
 * from start to stop: an in-process connection keeps it open, since the server does not create
 * databases for remote clients.
 */
public class DatastoreServer {

    private static final Logger logger = LoggerFactory.getLogger(DatastoreServer.class);

    private final int port;
    private final String username;
    private final String password;
    private Server server;
    private Connection keepAlive;

    public DatastoreServer(int port, String username, String password) {
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public synchronized void start() {
        // The database is opened before the server so it exists when the first remote client
        // connects; -tcpDaemon runs the server on daemon threads, so they do not keep the JVM
        // alive.
        try {
            // Identifiers keep their case (tables are written back to files of the same names)
            // but queries may use any case.
            keepAlive = DriverManager.getConnection("jdbc:h2:" + databaseName()
                    + ";CASE_INSENSITIVE_IDENTIFIERS=TRUE", username, password);
            // Without -tcpAllowOthers only this machine may connect.
            server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-tcpDaemon").start();
        } catch (SQLException e) {
            // stop closes whichever of the two was opened, so a failed start leaves neither the
            // server nor the database open.
            stop();
            throw new IllegalStateException("Unable to start the datastore on port " + port, e);
        }
        logger.info("Datastore started at {}", getLocalUrl());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (keepAlive != null) {
            try {
                keepAlive.close();
            } catch (SQLException e) {
                logger.warn("Unable to close the datastore", e);
            }
            keepAlive = null;
        }
    }

    public String getLocalUrl() {
        return String.format("jdbc:h2:tcp://localhost:%d/%s", port, databaseName());
    }

    /**
     * A new connection to the database through the TCP server, as the worker reaches it.
     */
    public Connection connect() throws SQLException {
        // Every call opens a new connection, and the caller must close it.
        return DriverManager.getConnection(getLocalUrl(), username, password);
    }

    // One database per port, so two servers in one JVM don't share tables.
    private String databaseName() {
        return "mem:datastore" + port;
    }
}
