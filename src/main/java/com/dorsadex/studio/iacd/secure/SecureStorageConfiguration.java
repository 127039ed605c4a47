/*
 * Spring configuration for secure secret storage, with the storage type taken from the
 * `secure.storage.type` property. When NonLocalSecureStorageCondition matches, it builds a secret
 * management service from the integration parameters' context. When RpaWorkerCondition also
 * matches, it registers the post-processor that loads the worker's properties file from the IAC
 * Developer installation.
 */
package com.dorsadex.studio.iacd.secure;

import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.secretmanagement.SecretManagementService;
import com.dorsadex.secretmanagement.exception.SecretManagementException;
import com.dorsadex.secretmanagement.integration.spring.SecureStorageIntegrationParams;
import com.dorsadex.secretmanagement.integration.spring.annotation.SecureStoragePropertySource;
import com.dorsadex.studio.env.NonLocalSecureStorageCondition;
import com.dorsadex.studio.env.RpaWorkerCondition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@SecureStoragePropertySource(smsType = "${secure.storage.type}")
@Configuration
public class SecureStorageConfiguration {

    /**
     * Built only when the non-local storage condition holds. Creation failures surface as
     * SecretManagementException and stop context startup.
     */
    @Bean
    @Conditional(NonLocalSecureStorageCondition.class)
    public ISecretManagementService secretManagementService(SecureStorageIntegrationParams secureStorageIntegrationParams)
            throws SecretManagementException {
        return SecretManagementService.create(secureStorageIntegrationParams.getSecretManagementContext());
    }

    /**
     * Both conditions must match before the worker properties file is loaded.
     */
    @Bean
    @Conditional({NonLocalSecureStorageCondition.class, RpaWorkerCondition.class})
    public WorkerPropertiesBeanFactoryPostProcessor workerPropertiesBeanFactoryPostProcessor() {
        return new WorkerPropertiesBeanFactoryPostProcessor();
    }
}
