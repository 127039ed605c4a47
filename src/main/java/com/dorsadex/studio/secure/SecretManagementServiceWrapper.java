/*
 * Manages secrets in one safe of a secret management service. cleanup deletes every alias the safe
 * currently lists, and addSecureEntities adds each given entry as a new secret. Each
 * SecretManagementException is rethrown as SecretsVaultException with its cause attached. The
 * first failure stops the loop and leaves earlier deletions or additions in place.
 */
package com.dorsadex.studio.secure;

import com.dorsadex.bot.exception.SecretsVaultException;
import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.exception.SecretManagementException;
import com.dorsadex.studio.bot.model.SecureEntry;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretManagementServiceWrapper {

    private final Logger logger = LoggerFactory.getLogger(SecretManagementServiceWrapper.class);
    private final ISecretManagementService secretManagementService;
    private final String customSafe;

    public SecretManagementServiceWrapper(ISecretManagementService secretManagementService, String customSafe) {
        this.secretManagementService = secretManagementService;
        this.customSafe = customSafe;
    }

    public void cleanup() {
        // The alias list is fetched once before any deletion, so aliases added meanwhile are not
        // deleted.
        getAliasesList().forEach(alias -> {
            try {
                secretManagementService.deleteSecret(customSafe, alias);
                // Logs only the alias and safe name, never the secret's key or value.
                logger.info(String.format("A secret with the alias '%s' has been deleted from safe '%s' in the Secret Store.", alias,
                        customSafe));
            } catch (SecretManagementException e) {
                throw new SecretsVaultException("The secret entity cannot be deleted due to exception: " + e.getMessage(), e);
            }
        });
    }

    public void addSecureEntities(Collection<SecureEntry> entries) {
        entries.forEach(secret -> {
            try {
                // Builds each Secret from the entry's alias, key and value, in that order.
                secretManagementService.addSecret(customSafe, new Secret(secret.getAlias(), secret.getKey(), secret.getValue()));
                logger.info(String.format("A secret with the alias '%s' has been added to safe '%s' in the Secret Store.", secret.getAlias(),
                        customSafe));
            } catch (SecretManagementException e) {
                throw new SecretsVaultException("The secret entity cannot be added due to exception: " + e.getMessage(), e);
            }
        });
    }

    private List<String> getAliasesList() {
        try {
            return secretManagementService.getSecretAliases(customSafe);
        } catch (SecretManagementException e) {
            throw new SecretsVaultException("Secret entity aliases cannot be obtained due to an exception: " + e.getMessage(), e);
        }
    }
}
