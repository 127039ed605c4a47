// Stands in for a HashiCorp Vault server, in memory: AppRole login, token renew-self / revoke-self and KV v2
// read, write, list and (metadata) delete at any mount, as spring-vault 2.3 calls them. Run: VaultServer <port> <role id> <secret id>
package vault;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VaultServer {

    private static final Logger logger = LoggerFactory.getLogger(VaultServer.class);
    private static final long TOKEN_TTL_SECONDS = 3600;
    private static final Pattern KV_PATH = Pattern.compile("(.+?)/(data|metadata)/(.*)");

    private final ObjectMapper mapper = new ObjectMapper();
    private final String roleId;
    private final String secretId;
    /** Token -> expiry. */
    private final Map<String, Instant> tokens = new TreeMap<>();
    /** Mount -> path -> versions, the last one current. */
    private final Map<String, NavigableMap<String, List<Version>>> mounts = new TreeMap<>();
    private final HttpServer server;

    private record Version(Map<String, Object> data, String createdTime, int number) {
    }

    /**
     * Starts serving on 127.0.0.1 at the port (0: any free one).
     */
    public VaultServer(int port, String roleId, String secretId) throws IOException {
        this.roleId = roleId;
        this.secretId = secretId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
        server.start();
        logger.info("Vault stand-in listens on http://127.0.0.1:{}", getPort());
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("Usage: VaultServer <port> <role id> <secret id>");
            System.exit(2);
        }
        new VaultServer(Integer.parseInt(args[0]), args[1], args[2]);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The server's single dispatcher thread runs every exchange, so the maps need no locking.
    private void handle(HttpExchange exchange) throws IOException {
        try {
            final var path = exchange.getRequestURI().getPath().substring("/v1/".length());
            final var method = exchange.getRequestMethod();
            if (method.equals("POST") && path.equals("auth/approle/login")) {
                final Map<?, ?> body = mapper.readValue(exchange.getRequestBody(), Map.class);
                if (roleId.equals(body.get("role_id")) && secretId.equals(body.get("secret_id"))) {
                    final var token = UUID.randomUUID().toString();
                    tokens.put(token, Instant.now().plusSeconds(TOKEN_TTL_SECONDS));
                    send(exchange, 200, auth(token));
                } else {
                    send(exchange, 400, errors("invalid role or secret ID"));
                }
                return;
            }
            final var token = exchange.getRequestHeaders().getFirst("X-Vault-Token");
            final var expiry = token == null ? null : tokens.get(token);
            // Any live token may reach every path below, whereas Vault checks the token's
            // policies, and the default policy this server lists grants no KV access.
            if (expiry == null || expiry.isBefore(Instant.now())) {
                send(exchange, 403, errors("permission denied"));
            } else if (method.equals("POST") && path.equals("auth/token/renew-self")) {
                // Each renewal here adds a full hour again without limit, unlike Vault, which
                // never extends a token past its max TTL.
                tokens.put(token, Instant.now().plusSeconds(TOKEN_TTL_SECONDS));
                send(exchange, 200, auth(token));
            } else if (method.equals("POST") && path.equals("auth/token/revoke-self")) {
                tokens.remove(token);
                send(exchange, 204, null);
            } else {
                handleKv(exchange, method, path);
            }
        } catch (RuntimeException | IOException e) {
            logger.warn("Vault stand-in cannot serve {}: {}", exchange.getRequestURI(), e.toString());
            send(exchange, 400, errors(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private void handleKv(HttpExchange exchange, String method, String path) throws IOException {
        final var matcher = KV_PATH.matcher(path);
        if (!matcher.matches()) {
            send(exchange, 404, errors("no handler for route '" + path + "'"));
            return;
        }
        // Any mount name is created on first use, whereas Vault answers paths under a mount that
        // was never enabled with no handler for route.
        final var entries = mounts.computeIfAbsent(matcher.group(1), mount -> new TreeMap<>());
        final var key = matcher.group(3);
        final var versions = entries.get(key);
        // Only an exact list=true query counts and a version parameter is ignored, so GET data
        // always gives the latest version, unlike Vault, which serves the version asked for.
        final var list = "list=true".equals(exchange.getRequestURI().getQuery());
        final var operation = method + " " + matcher.group(2) + (list ? " list" : "");
        switch (operation) {
            case "GET data" -> {
                if (versions == null) {
                    send(exchange, 404, errors());
                } else {
                    final var current = versions.get(versions.size() - 1);
                    send(exchange, 200, Map.of("data", Map.of("data", current.data(), "metadata", metadata(current))));
                }
            }
            case "POST data", "PUT data" -> {
                final Map<?, ?> body = mapper.readValue(exchange.getRequestBody(), Map.class);
                @SuppressWarnings("unchecked") final var data = (Map<String, Object>) Objects.requireNonNull(body.get("data"), "no data");
                final var written = new Version(data, Instant.now().truncatedTo(ChronoUnit.MICROS).toString(),
                        versions == null ? 1 : versions.size() + 1);
                // Every version is kept here, unlike Vault's KV v2, which by default keeps ten and
                // checks a cas option when one is sent.
                entries.computeIfAbsent(key, k -> new ArrayList<>()).add(written);
                send(exchange, 200, Map.of("data", metadata(written)));
            }
            case "GET metadata list" -> {
                // A listing names the direct children of the prefix; a deeper path shows as its folder ("a/").
                final var children = new TreeSet<String>();
                entries.tailMap(key).keySet().stream()
                        .takeWhile(entry -> entry.startsWith(key))
                        .map(entry -> entry.substring(key.length()))
                        .forEach(rest -> children.add(rest.contains("/") ? rest.substring(0, rest.indexOf('/') + 1) : rest));
                if (!children.isEmpty()) {
                    send(exchange, 200, Map.of("data", Map.of("keys", new ArrayList<>(children))));
                } else {
                    send(exchange, 404, errors());
                }
            }
            case "DELETE metadata" -> {
                entries.remove(key);
                send(exchange, 204, null);
            }
            default -> send(exchange, 405, errors("unsupported operation"));
        }
    }

    private static Map<String, Object> auth(String token) {
        return Map.of("auth", Map.of("client_token", token, "accessor", "accessor-" + token, "policies", List.of("default"),
                "lease_duration", TOKEN_TTL_SECONDS, "renewable", true));
    }

    private static Map<String, Object> metadata(Version version) {
        final Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("created_time", version.createdTime());
        metadata.put("deletion_time", "");
        metadata.put("destroyed", false);
        metadata.put("version", version.number());
        return metadata;
    }

    private static Map<String, Object> errors(String... errors) {
        return Map.of("errors", List.of(errors));
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        final byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
