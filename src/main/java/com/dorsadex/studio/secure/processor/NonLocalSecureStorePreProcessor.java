/*
 * Copies each secure entry from the launch settings into the secret management service, always
 * under the safe name given to the constructor, and logs one line per stored alias. A failure from
 * the service is rethrown as a SecretsVaultException, which stops the loop; entries stored before
 * the failure stay in the store.
 */
package com.dorsadex.studio.secure.processor;

import com.dorsadex.bot.exception.SecretsVaultException;
import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.exception.SecretManagementException;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.launch.processor.LaunchPreProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NonLocalSecureStorePreProcessor implements LaunchPreProcessor {
    private static final Logger logger = LoggerFactory.getLogger(NonLocalSecureStorePreProcessor.class);

    private final ISecretManagementService secretService;
    private final String defaultSafe;

    public NonLocalSecureStorePreProcessor(ISecretManagementService secretService, String defaultSafe) {
        this.secretService = secretService;
        this.defaultSafe = defaultSafe;
    }

    public void execute(LaunchSettings settings) {
        // The map key is used only in the log message, while the stored secret takes its alias,
        // key and value from the entry object itself.
        settings.getSecureProviderSettings().getSecureEntries().forEach((alias, secret) -> {
            try {
                secretService.addSecret(defaultSafe, new Secret(secret.getAlias(), secret.getKey(), secret.getValue()));

                logger.info(String.format("A secret with the alias '%s' has been added to safe '%s' in the Secret Store.", alias, defaultSafe));
            } catch (SecretManagementException e) {
                // This exception leaves the forEach lambda, so entries after the failing one are
                // never sent to the service.
                throw new SecretsVaultException("The secret entity cannot be added due to exception: " + e.getMessage(), e);
            }
        });
    }
}
