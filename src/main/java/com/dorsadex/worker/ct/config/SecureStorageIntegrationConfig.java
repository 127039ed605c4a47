/*
 * Registers the shared in-memory singleton as the "secretManagementService" bean, so Spring
 * injection and direct getInstance callers use one store.
 */
package com.dorsadex.worker.ct.config;

import com.dorsadex.secretmanagement.ISecretManagementService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecureStorageIntegrationConfig {

    @Bean("secretManagementService")
    public ISecretManagementService secretManagementService() {
        return InMemorySecretManagementService.getInstance();
    }

}
