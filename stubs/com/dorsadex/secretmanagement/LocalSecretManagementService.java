// Stands in for the secret-management library's "local" store: one JSON file per safe under a folder
// (alias -> [key, value]), so the secrets outlive the process.
package com.dorsadex.secretmanagement;

import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.exception.SecretManagementException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LocalSecretManagementService implements ISecretManagementService {

    static final String FOLDER_KEY = "wf.sms.local.file.path";

    private static final TypeReference<LinkedHashMap<String, List<String>>> SAFE_TYPE = new TypeReference<>() {
    };

    private final ObjectMapper mapper = new ObjectMapper();
    private final Path folder;

    LocalSecretManagementService(Path folder) {
        this.folder = folder;
    }

    @Override
    public synchronized boolean addSecret(String safe, Secret secret) throws SecretManagementException {
        final var secrets = read(safe);
        secrets.put(secret.getAlias(), Arrays.asList(secret.getKey(), secret.getValue()));
        write(safe, secrets);
        return true;
    }

    @Override
    public synchronized boolean deleteSecret(String safe, String alias) throws SecretManagementException {
        final var secrets = read(safe);
        if (secrets.remove(alias) == null) {
            return false;
        }
        write(safe, secrets);
        return true;
    }

    @Override
    public synchronized List<String> getSecretAliases(String safe) throws SecretManagementException {
        return new ArrayList<>(read(safe).keySet());
    }

    private Path file(String safe) {
        return folder.resolve(safe + ".json");
    }

    private Map<String, List<String>> read(String safe) throws SecretManagementException {
        final var file = file(safe);
        try {
            return Files.exists(file) ? mapper.readValue(file.toFile(), SAFE_TYPE) : new LinkedHashMap<>();
        } catch (IOException e) {
            throw new SecretManagementException("Cannot read safe '" + safe + "' from " + file + ": " + e.getMessage(), e);
        }
    }

    private void write(String safe, Map<String, List<String>> secrets) throws SecretManagementException {
        final var file = file(safe);
        try {
            Files.createDirectories(file.getParent());
            mapper.writeValue(file.toFile(), secrets);
        } catch (IOException e) {
            throw new SecretManagementException("Cannot write safe '" + safe + "' to " + file + ": " + e.getMessage(), e);
        }
    }
}
