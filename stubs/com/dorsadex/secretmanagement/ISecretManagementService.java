// Stands in for the secret-management library's client interface (the members this project calls).
package com.dorsadex.secretmanagement;

import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.exception.SecretManagementException;

import java.util.List;

public interface ISecretManagementService {

    /**
     * Adds the secret to the safe, replacing one of the same alias.
     */
    boolean addSecret(String safe, Secret secret) throws SecretManagementException;

    /**
     * Returns false when the safe holds no secret of that alias.
     */
    boolean deleteSecret(String safe, String alias) throws SecretManagementException;

    List<String> getSecretAliases(String safe) throws SecretManagementException;
}
