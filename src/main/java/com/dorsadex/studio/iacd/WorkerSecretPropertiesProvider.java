/*
 * Short-lived client that logs into a Vault server with AppRole credentials and reads the secret
 * named application from the versioned key-value engine mounted at config. The constructor builds,
 * in order, an HTTP request factory with the configured timeouts, the endpoint, a lifecycle-aware
 * session manager and the VaultTemplate. Callers then read with getConfigApplicationProperties.
 * They must close the provider afterwards, which ends the session and stops the scheduler threads.
 * The post-processor does this through try-with-resources.
 */
package com.dorsadex.studio.iacd;

import com.dorsadex.secretmanagement.exception.SecretManagementException;

import java.io.Closeable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.vault.authentication.AppRoleAuthentication;
import org.springframework.vault.authentication.AppRoleAuthenticationOptions;
import org.springframework.vault.authentication.LifecycleAwareSessionManager;
import org.springframework.vault.authentication.LifecycleAwareSessionManagerSupport;
import org.springframework.vault.client.VaultClients;
import org.springframework.vault.client.VaultEndpoint;
import org.springframework.vault.core.VaultTemplate;
import org.springframework.vault.support.Versioned;
import org.springframework.web.client.RestOperations;

public class WorkerSecretPropertiesProvider implements Closeable {

    private final static Logger logger = LoggerFactory.getLogger(WorkerSecretPropertiesProvider.class);
    private final VaultTemplate vaultTemplate;
    private final WorkerSecretAccessConfiguration workerSecretAccessConfiguration;
    private final LifecycleAwareSessionManager sessionManager;
    /**
     * Field initializers run before the constructor body, so the scheduler already exists when
     * createVaultSessionManager hands it to the session manager for token renewal.
     */
    private final ThreadPoolTaskScheduler taskScheduler = threadPoolTaskScheduler();

    public WorkerSecretPropertiesProvider(WorkerSecretAccessConfiguration workerSecretAccessConfiguration) {
        try {
            // Assigned first because createVaultSessionManager reads the role and secret ids from
            // this field.
            this.workerSecretAccessConfiguration = workerSecretAccessConfiguration;
            ClientHttpRequestFactory clientVaultRequestFactory = createVaultHttpRequestFactory(workerSecretAccessConfiguration);
            VaultEndpoint vaultEndpoint = createVaultEndpoint(workerSecretAccessConfiguration.getSecretVaultUri());
            this.sessionManager =
                    createVaultSessionManager(vaultEndpoint, clientVaultRequestFactory);
            this.vaultTemplate = new VaultTemplate(vaultEndpoint, clientVaultRequestFactory, sessionManager);
        } catch (SecretManagementException e) {
            // An invalid vault URI turns into an unchecked IllegalStateException, so the
            // constructor declares no checked exceptions.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public Optional<Map<String, Object>> getConfigApplicationProperties() throws SecretManagementException {
        try {

            // Reads the latest version of the application secret under the config mount; the
            // session manager supplies the AppRole login token that this request needs.
            final Versioned<Map<String, Object>> response = vaultTemplate.opsForVersionedKeyValue("config").get("application");
            // A null response, or one with no data, becomes an empty Optional.
            final Map<String, Object> map = response != null ? response.getData() : null;
            return Optional.ofNullable(map);

        } catch (Exception ex) {
            // Every failure here, including HTTP and login errors, is wrapped in the checked
            // SecretManagementException.
            throw new SecretManagementException(ex.getMessage(), ex);
        }
    }

    private ClientHttpRequestFactory createVaultHttpRequestFactory(WorkerSecretAccessConfiguration workerSecretAccessConfiguration) {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        // Both timeouts are in milliseconds, 30000 unless the worker properties set them.
        factory.setConnectTimeout(workerSecretAccessConfiguration.getSecretConnectionTimeout());
        factory.setReadTimeout(workerSecretAccessConfiguration.getSecretReadTimeout());
        return factory;
    }

    private LifecycleAwareSessionManager createVaultSessionManager(final VaultEndpoint vaultEndpoint, final ClientHttpRequestFactory clientVaultRequestFactory) {
        // Login and token renewal use the same request factory as data reads, so the timeouts
        // apply to all of them.
        RestOperations restOperations = VaultClients.createRestTemplate(vaultEndpoint, clientVaultRequestFactory);
        final AppRoleAuthenticationOptions options = AppRoleAuthenticationOptions.builder()
                .roleId(AppRoleAuthenticationOptions.RoleId.provided(workerSecretAccessConfiguration.getRoleId()))
                .secretId(AppRoleAuthenticationOptions.SecretId.provided(workerSecretAccessConfiguration.getSecretId()))
                .build();

        final AppRoleAuthentication serverAuthentication = new AppRoleAuthentication(options, restOperations);

        // Schedules token renewal 10 seconds before the login token expires, run on taskScheduler.
        final LifecycleAwareSessionManagerSupport.RefreshTrigger refreshTrigger =
                new LifecycleAwareSessionManagerSupport.FixedTimeoutRefreshTrigger(10L, TimeUnit.SECONDS);
        return new LifecycleAwareSessionManager(serverAuthentication, taskScheduler,
                restOperations, refreshTrigger);
    }

    private static VaultEndpoint createVaultEndpoint(String url) throws SecretManagementException {
        VaultEndpoint vaultEndpoint = new VaultEndpoint();
        try {
            // A null or blank URL keeps the default endpoint from new VaultEndpoint().
            if (StringUtils.isNotBlank(url)) {
                // Converting to URL and back requires a scheme with a URL handler;
                // MalformedURLException and URISyntaxException are rewrapped below.
                URL baseUrl = URI.create(url).toURL();
                vaultEndpoint = VaultEndpoint.from(baseUrl.toURI());
            }
        } catch (URISyntaxException | MalformedURLException e) {
            throw new SecretManagementException(e.getMessage(), e);
        }

        return vaultEndpoint;
    }

    private static ThreadPoolTaskScheduler threadPoolTaskScheduler() {

        ThreadPoolTaskScheduler threadPoolTaskScheduler = new ThreadPoolTaskScheduler();
        threadPoolTaskScheduler.setThreadNamePrefix("spring-vault-ThreadPoolTaskScheduler-");
        // Daemon threads keep the scheduler from holding the JVM open if close is never called.
        threadPoolTaskScheduler.setDaemon(true);
        // initialize must run before the scheduler accepts the session manager's refresh tasks.
        threadPoolTaskScheduler.initialize();

        return threadPoolTaskScheduler;
    }

    @Override
    public void close() {
        try {
            if (null != sessionManager) {
                // The session is ended before the scheduler it uses is shut down.
                sessionManager.destroy();
                logger.warn("Vault session manager is destroyed.");
            }
            taskScheduler.shutdown();
        } catch (Exception ex) {
            // Any cleanup failure is rethrown unchecked, so close never throws a checked
            // exception.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

}
