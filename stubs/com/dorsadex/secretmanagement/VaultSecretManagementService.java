// Stands in for the secret-management library's "vault-kv2" store: a KV v2 engine mounted at the safe's name,
// one entry per alias holding {"key": ..., "value": ...}, reached with spring-vault after an AppRole login.
package com.dorsadex.secretmanagement;

import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.exception.SecretManagementException;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.vault.authentication.AppRoleAuthentication;
import org.springframework.vault.authentication.AppRoleAuthenticationOptions;
import org.springframework.vault.authentication.LifecycleAwareSessionManager;
import org.springframework.vault.client.VaultClients;
import org.springframework.vault.client.VaultEndpoint;
import org.springframework.vault.core.VaultTemplate;
import org.springframework.vault.core.VaultVersionedKeyValueOperations;

final class VaultSecretManagementService implements ISecretManagementService {

    private final VaultTemplate vaultTemplate;

    VaultSecretManagementService(Map<String, Object> configuration) {
        final var requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(timeout(configuration, "wf.sms.vault.timeout.connection.milliseconds"));
        requestFactory.setReadTimeout(timeout(configuration, "wf.sms.vault.timeout.read.milliseconds"));
        final var endpoint = VaultEndpoint.from(URI.create(String.valueOf(configuration.get("wf.sms.vault.uri"))));
        final var restOperations = VaultClients.createRestTemplate(endpoint, requestFactory);
        final var options = AppRoleAuthenticationOptions.builder()
                .roleId(AppRoleAuthenticationOptions.RoleId.provided(String.valueOf(configuration.get("wf.sms.vault.auth.approle.roleid"))))
                .secretId(AppRoleAuthenticationOptions.SecretId.provided(String.valueOf(configuration.get("wf.sms.vault.auth.approle.secretid"))))
                .build();
        final var scheduler = new ThreadPoolTaskScheduler();
        scheduler.setThreadNamePrefix("secret-management-vault-");
        scheduler.setDaemon(true);
        scheduler.initialize();
        // Logs in on first use and renews the token before it expires.
        final var sessionManager = new LifecycleAwareSessionManager(new AppRoleAuthentication(options, restOperations),
                scheduler, restOperations);
        this.vaultTemplate = new VaultTemplate(endpoint, requestFactory, sessionManager);
    }

    @Override
    public boolean addSecret(String safe, Secret secret) throws SecretManagementException {
        final Map<String, Object> data = new HashMap<>();
        data.put("key", secret.getKey());
        data.put("value", secret.getValue());
        return call(() -> kv(safe).put(secret.getAlias(), data) != null);
    }

    @Override
    public boolean deleteSecret(String safe, String alias) throws SecretManagementException {
        return call(() -> {
            final boolean present = kv(safe).get(alias) != null;
            // Deleting the metadata drops every version, so the alias is no longer listed.
            kv(safe).opsForKeyValueMetadata().delete(alias);
            return present;
        });
    }

    @Override
    public List<String> getSecretAliases(String safe) throws SecretManagementException {
        return call(() -> kv(safe).list("/"));
    }

    private VaultVersionedKeyValueOperations kv(String safe) {
        return vaultTemplate.opsForVersionedKeyValue(safe);
    }

    private static <T> T call(Supplier<T> operation) throws SecretManagementException {
        try {
            return operation.get();
        } catch (RuntimeException e) {
            throw new SecretManagementException(e.getMessage(), e);
        }
    }

    private static int timeout(Map<String, Object> configuration, String key) {
        return Integer.parseInt(String.valueOf(configuration.getOrDefault(key, 30000)));
    }
}
