/*
 * Keeps every secret in one process-wide singleton map keyed by alias, so all callers of
 * getInstance read and write the same data. Each overload that takes a safe delegates to its
 * safe-less twin, and adding an alias that already exists replaces the earlier secret. The readers
 * return copied lists or null rather than the live map, and cleanup empties the store for every
 * user at once.
 */
package com.dorsadex.worker.ct.config;

import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.client.model.SecretPagination;
import com.dorsadex.studio.bot.model.SecureEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory implementation of the Secret Management Service.
 * Safe names are ignored; all secrets are kept in a single map keyed by alias.
 */
public class InMemorySecretManagementService implements ISecretManagementService {
    /**
     * Created lazily inside the synchronized getInstance and never reset afterwards, so the map
     * below lives as long as the class.
     */
    private static InMemorySecretManagementService instance;

    private final Map<String, Secret> secrets = new ConcurrentHashMap<>();

    private InMemorySecretManagementService() {
        // no op
    }

    public synchronized static InMemorySecretManagementService getInstance() {
        if (instance == null) {
            instance = new InMemorySecretManagementService();
        }
        return instance;
    }

    public boolean addSecret(String alias, String key, String value) {
        return addSecret(new Secret(alias, key, value));
    }

    public boolean addSecret(Secret secret) {
        // Returns true even when an existing secret with the same alias is overwritten.
        secrets.put(secret.getAlias(), secret);

        return true;
    }

    @Override
    public boolean addSecret(String safe, Secret secret) {
        return addSecret(secret);
    }

    public Secret readSecret(String alias) {
        return readSecretFromMap(alias);
    }

    public Secret readSecret(String safe, String alias) {
        return readSecretFromMap(alias);
    }

    public boolean deleteSecret(String alias) {
        // Returns false for an unknown alias, so callers can tell a real removal apart from a
        // no-op.
        if (!secrets.containsKey(alias)) {
            return false;
        }
        secrets.remove(alias);

        return true;
    }

    public boolean deleteSecret(String safe, String alias) {
        return deleteSecret(alias);
    }

    public List<Secret> getSecrets(String safe) {
        return readSecretsFromMap();
    }

    public List<Secret> getSecrets() {
        return readSecretsFromMap();
    }

    public SecretPagination getSecrets(String safe, int offset, int pageSize) {
        return getSecrets(offset, pageSize);
    }

    public SecretPagination getSecrets(int offset, int pageSize) {
        List<Secret> secretList = readSecretsFromMap();
        // subList throws if offset is negative; an offset past the size gives an empty page.
        // Example: 5 secrets, offset 3, pageSize 4 gives items 3 and 4.
        List<Secret> subSecretList = secretList.subList(Math.min(offset, secretList.size()), Math.min(offset + pageSize, secretList.size()));
        // The third argument is the number of items on this page, not the total number of stored
        // secrets; for example, 5 secrets with offset 3 and pageSize 4 pass 2.
        return SecretPagination.create(offset, pageSize, subSecretList.size(), subSecretList);
    }

    public boolean hasSecrets() {
        return !secrets.isEmpty();
    }

    public boolean hasSecrets(String safe) {
        return !secrets.isEmpty();
    }

    public boolean isSafeExist(String safe) {
        // Every safe name is reported as existing, which matches the single safe-less map.
        return true;
    }

    public List<String> getSecretAliases(String safe) {
        return getSecretAliases();
    }

    public List<String> getSecretAliases() {
        // Returns a copy, so changing the returned list does not touch the store; the order
        // follows the map and is not the insertion order.
        return new ArrayList<>(secrets.keySet());
    }

    public void closeSession() {
        // no op
    }

    public void addSecretEntity(SecureEntry secretEntity) {
        // Uses the same alias-keyed replacement as addSecret, but takes a SecureEntry and returns
        // nothing.
        secrets.put(secretEntity.getAlias(), new Secret(secretEntity.getAlias(), secretEntity.getKey(), secretEntity.getValue()));
    }

    public void cleanup() {
        secrets.clear();
    }

    /*
    Private methods
     */

    private Secret readSecretFromMap(String alias) {
        // An unknown alias yields null rather than an exception.
        if (!secrets.containsKey(alias)) {
            return null;
        }
        return secrets.get(alias);
    }

    private List<Secret> readSecretsFromMap() {
        // Paging slices this fresh copy, so a page can shift if secrets are added or removed
        // between calls.
        return new ArrayList<>(secrets.values());
    }

}
