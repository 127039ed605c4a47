package com.dorsadex.studio.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the control tower's internal app and the bot agent, which are not part of this
 * library: an HTTP server on a port of this machine that answers every request under the context
 * path with 200 and an empty JSON object.
 */
public class RestServicesServer {

    private static final Logger logger = LoggerFactory.getLogger(RestServicesServer.class);
    private static final byte[] EMPTY_JSON = "{}".getBytes(StandardCharsets.UTF_8);

    private final int port;
    private final String contextPath;
    private HttpServer server;

    public RestServicesServer(int port, String contextPath) {
        this.port = port;
        this.contextPath = contextPath;
    }

    public synchronized void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to start the rest services on port " + port, e);
        }
        server.createContext(contextPath, RestServicesServer::answer);
        server.start();
        logger.info("Rest services started at http://localhost:{}{}", port, contextPath);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return port;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        logger.debug("{} {}", exchange.getRequestMethod(), exchange.getRequestURI());
        try (InputStream body = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
            body.transferTo(OutputStream.nullOutputStream());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, EMPTY_JSON.length);
            out.write(EMPTY_JSON);
        }
    }
}
