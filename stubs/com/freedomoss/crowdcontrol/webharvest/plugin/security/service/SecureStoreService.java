// Stands in for the webharvest plugin's secrets vault over a secret-management client and one safe.
package com.freedomoss.crowdcontrol.webharvest.plugin.security.service;

import com.dorsadex.bot.service.SecretsVault;
import com.dorsadex.secretmanagement.ISecretManagementService;

public class SecureStoreService implements SecretsVault {

    private final ISecretManagementService secretManagementService;
    private final String safe;

    public SecureStoreService(ISecretManagementService secretManagementService, String safe) {
        this.secretManagementService = secretManagementService;
        this.safe = safe;
    }
}
