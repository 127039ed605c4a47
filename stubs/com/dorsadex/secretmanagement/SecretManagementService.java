// Stands in for the secret-management library's client factory: "local" (files) and "vault-kv2" (Vault KV v2).
package com.dorsadex.secretmanagement;

import com.dorsadex.secretmanagement.exception.SecretManagementException;

import java.nio.file.Path;
import java.util.Map;

public final class SecretManagementService {

    private SecretManagementService() {
    }

    public static ISecretManagementService create(SecretManagementContext context) throws SecretManagementException {
        final Map<String, Object> configuration = context.getClientConfigurations();
        final String type = String.valueOf(context.getSecretStorageType());
        try {
            switch (type) {
                case "local":
                    final Object folder = configuration.get(LocalSecretManagementService.FOLDER_KEY);
                    if (folder == null) {
                        throw new SecretManagementException(LocalSecretManagementService.FOLDER_KEY + " is not set");
                    }
                    return new LocalSecretManagementService(Path.of(folder.toString()));
                case "vault-kv2":
                    return new VaultSecretManagementService(configuration);
                default:
                    throw new SecretManagementException("Unsupported secret storage type: " + type);
            }
        } catch (RuntimeException e) {
            throw new SecretManagementException("Cannot create the '" + type + "' secret store: " + e.getMessage(), e);
        }
    }
}
