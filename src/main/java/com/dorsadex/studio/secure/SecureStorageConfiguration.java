/*
 * Spring configuration that wires the secret storage beans. secretManagementService picks its
 * backend from the environment: the "vault-kv2" storage type when both AppRole credentials are
 * set, otherwise the "local" type with a configured file path. SecretsVault and both
 * pre-processors receive that same service together with the safe name from
 * wf.sms.vault.client.path.mount. Conditions decide which pre-processor exists. The non-local one
 * and the worker properties post-processor need NonLocalSecureStorageCondition and
 * RpaWorkerCondition to match, and the local one needs only LocalSecureStorageCondition.
 */
package com.dorsadex.studio.secure;

import com.freedomoss.crowdcontrol.webharvest.plugin.security.service.SecureStoreService;
import com.dorsadex.bot.service.SecretsVault;
import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.secretmanagement.SecretManagementContext;
import com.dorsadex.secretmanagement.SecretManagementService;
import com.dorsadex.secretmanagement.exception.SecretManagementException;
import com.dorsadex.studio.env.LocalSecureStorageCondition;
import com.dorsadex.studio.env.NonLocalSecureStorageCondition;
import com.dorsadex.studio.env.RpaWorkerCondition;
import com.dorsadex.studio.iacd.WorkerPropertiesBeanFactoryPostProcessor;
import com.dorsadex.studio.secure.processor.LocalSecureStorePreProcessor;
import com.dorsadex.studio.secure.processor.SecureStorePreProcessor;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class SecureStorageConfiguration {

    /**
     * Exposed as the SecretsVault interface, backed by a SecureStoreService over the shared secret
     * management service.
     */
    @Bean
    public SecretsVault getSecureStoreService(ISecretManagementService secretManagementService,
                                              @Value("${wf.sms.vault.client.path.mount}") String customSafe) {
        return new SecureStoreService(secretManagementService, customSafe);
    }

    @Bean
    ISecretManagementService secretManagementService(Environment environment) throws SecretManagementException {

        Map<String, Object> smsConfiguration = new HashMap<>();
        String authSecretId = environment.getProperty("wf.sms.vault.auth.approle.secretid");
        String authRoleId = environment.getProperty("wf.sms.vault.auth.approle.roleid");
        SecretManagementContext.Builder smsContextBuilder = SecretManagementContext.builder();

        // isNoneBlank needs both values to be non-null and not blank; if either one is missing,
        // the local store is used even when the other is set.
        if (StringUtils.isNoneBlank(authSecretId, authRoleId)) {
            smsConfiguration.put("wf.sms.vault.auth.approle.secretid", authSecretId);
            smsConfiguration.put("wf.sms.vault.auth.approle.roleid", authRoleId);
            // The URI is put as it is, even when the property is unset and the value is null.
            smsConfiguration.put("wf.sms.vault.uri", environment.getProperty("wf.sms.vault.uri"));
            // Both timeouts default to 30000 ms; a value that is not a number throws
            // NumberFormatException and fails bean creation.
            smsConfiguration.put("wf.sms.vault.timeout.read.milliseconds",
                    Integer.valueOf(environment.getProperty("wf.sms.vault.timeout.read.milliseconds", "30000")));
            smsConfiguration.put("wf.sms.vault.timeout.connection.milliseconds",
                    Integer.valueOf(environment.getProperty("wf.sms.vault.timeout.connection.milliseconds", "30000")));

            smsContextBuilder.secretStorageType("vault-kv2");
        } else {
            // The local store reads its file path from wf.sms.local.file.path, and only that key
            // goes into the map.
            String folderPath = environment.getProperty("wf.sms.local.file.path");
            smsContextBuilder.secretStorageType("local");
            smsConfiguration.put("wf.sms.local.file.path", folderPath);
        }

        // The map carries only the keys of the branch that ran, so the other storage type's
        // settings never reach the client.
        SecretManagementContext context = smsContextBuilder.clientConfigurations(smsConfiguration).build();

        // A SecretManagementException thrown here propagates out of the bean method and fails
        // creation of this bean.
        return SecretManagementService.create(context);
    }

    @Bean
    @Conditional({NonLocalSecureStorageCondition.class, RpaWorkerCondition.class})
    public WorkerPropertiesBeanFactoryPostProcessor workerPropertiesBeanFactoryPostProcessor() {
        return new WorkerPropertiesBeanFactoryPostProcessor();
    }

    @Bean
    @Conditional({NonLocalSecureStorageCondition.class, RpaWorkerCondition.class})
    public SecureStorePreProcessor nonLocalSecureStorePreProcessor(ISecretManagementService secretManagementService,
                                                                   @Value("${wf.sms.vault.client.path.mount}") String customSafe) {
        return new SecureStorePreProcessor(secretManagementService, customSafe);
    }

    @Bean
    @Conditional(LocalSecureStorageCondition.class)
    public LocalSecureStorePreProcessor localSecureStorePreProcessor(ISecretManagementService secretManagementService,
                                                                     @Value("${wf.sms.vault.client.path.mount}") String customSafe) {
        return new LocalSecureStorePreProcessor(secretManagementService, customSafe);
    }

}
