package com.dorsadex.studio.iacd;

import com.dorsadex.bot.exception.SecretsVaultException;
import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.spa.core.execution.worker.configuration.BepWorkerLauncher;
import com.dorsadex.studio.bot.model.SecureEntry;
import com.dorsadex.studio.broker.InMemoryBroker;
import com.dorsadex.studio.internal.InternalSettingsFactory;
import com.dorsadex.studio.launch.client.BotTaskExecutorLifecycle;
import com.dorsadex.studio.launch.client.LaunchResult;
import com.dorsadex.studio.secure.SecureStorageConfiguration;
import com.dorsadex.studio.secure.processor.NonLocalSecureStorePreProcessor;
import com.dorsadex.studio.secure.processor.SecureStorePreProcessor;
import com.dorsadex.studio.worker.config.LocalBotTaskExecutorConfiguration;
import com.dorsadex.worker.ct.ConsoleWorkerCTApplication;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.MapPropertySource;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.SocketUtils;
import org.springframework.vault.authentication.AppRoleAuthentication;
import org.springframework.vault.authentication.AppRoleAuthenticationOptions;
import org.springframework.vault.client.VaultClients;
import org.springframework.vault.client.VaultEndpoint;
import org.springframework.vault.core.VaultTemplate;
import vault.VaultServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorkerVaultTest {

    private static VaultServer vault;
    private static String uri;

    @BeforeAll
    static void startVault() throws IOException {
        vault = new VaultServer(0, "role", "secret");
        uri = "http://127.0.0.1:" + vault.getPort();
        var endpoint = VaultEndpoint.from(URI.create(uri));
        var options = AppRoleAuthenticationOptions.builder().roleId(AppRoleAuthenticationOptions.RoleId.provided("role"))
                .secretId(AppRoleAuthenticationOptions.SecretId.provided("secret")).build();
        var restOperations = VaultClients.createRestTemplate(endpoint, new SimpleClientHttpRequestFactory());
        new VaultTemplate(endpoint, new AppRoleAuthentication(options, restOperations))
                .opsForVersionedKeyValue("config").put("application", Map.of("shared", "vault", "db.password", "pw"));
    }

    @AfterAll
    static void stopVault() {
        vault.stop();
    }

    @AfterEach
    void clearIacdPath() {
        System.clearProperty(IacDeveloperPath.IACD_PATH_KEY);
        new IacDeveloperPath().clearCache();
    }

    private static void workerFile(Path root, String name, String... lines) throws IOException {
        Files.createDirectories(root.resolve("RPA/worker"));
        Files.write(root.resolve("RPA/worker").resolve(name), List.of(lines));
    }

    private static AnnotationConfigApplicationContext iacdContext(String secretId) {
        var context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("host", Map.of(
                "bot.execution.worker.type", "IACD", "wf.sms.vault.client.path.mount", "studio", "wf.sms.vault.uri", uri,
                "wf.sms.vault.auth.approle.roleid", "role", "wf.sms.vault.auth.approle.secretid", secretId)));
        context.register(SecureStorageConfiguration.class, PropertySourcesPlaceholderConfigurer.class);
        context.refresh();
        return context;
    }

    @Test
    void currentWorkerFileThenVaultEntriesComeFirst(@TempDir Path root) throws IOException {
        workerFile(root, "worker-application-java21.properties", "broker=old");
        workerFile(root, "current-worker-application-java21.properties", "broker=current", "shared=file",
                "secure.storage.client.certificate=certs/c.p12", "wf.sms.vault.uri=" + uri,
                "wf.sms.vault.auth.approle.roleid=role", "wf.sms.vault.auth.approle.secretid=secret");
        var certificate = Files.createFile(Files.createDirectories(root.resolve("RPA/certs")).resolve("c.p12"));
        try (var context = new AnnotationConfigApplicationContext()) {
            context.addBeanFactoryPostProcessor(new WorkerPropertiesBeanFactoryPostProcessor(() -> Optional.of(root)));
            context.refresh();
            var env = context.getEnvironment();
            assertEquals("current", env.getProperty("broker"));
            assertEquals(certificate.toRealPath().toString(), env.getProperty("secure.storage.client.certificate"));
            assertEquals("file", env.getProperty("shared"));
            assertEquals("pw", env.getProperty("db.password"));
        }
    }

    @Test
    void iacdLaunchEntriesGoToTheVault(@TempDir Path root) throws Exception {
        workerFile(root, "worker-application-java21.properties", "broker=plain");
        System.setProperty(IacDeveloperPath.IACD_PATH_KEY, root.toString());
        new IacDeveloperPath().clearCache();
        var settings = new LaunchSettings();
        settings.getSecureProviderSettings().getSecureEntries().put("db", new SecureEntry("db", "user", "pw"));
        try (var context = iacdContext("secret")) {
            // Without vault settings in the worker file, its properties come alone.
            assertEquals("plain", context.getEnvironment().getProperty("broker"));
            assertNull(context.getEnvironment().getProperty("db.password"));
            var service = context.getBean(ISecretManagementService.class);
            new NonLocalSecureStorePreProcessor(service, "other").execute(settings);
            assertEquals(List.of("db"), service.getSecretAliases("other"));
        }
        try (var context = iacdContext("wrong")) {
            var preProcessor = context.getBean(SecureStorePreProcessor.class);
            var e = assertThrows(SecretsVaultException.class, () -> preProcessor.execute(settings));
            assertTrue(e.getMessage().startsWith("The secret entity cannot be added due to exception: "
                    + "Cannot login using AppRole: invalid role or secret ID"), e.getMessage());
        }
    }

    @Test
    void iacdLocalExecutionLaunchesOnTheInstallationsBrokerWithItsVault(@TempDir Path root) throws Exception {
        var broker = new InMemoryBroker(SocketUtils.findAvailableTcpPort(), "iacd");
        var rabbit = List.of("spring.rabbitmq.port=" + broker.start(), "spring.rabbitmq.virtual-host=iacd");
        workerFile(root, "worker-application-java21.properties", "wf.sms.vault.uri=" + uri, "wf.sms.vault.auth.approle.roleid=role",
                "wf.sms.vault.auth.approle.secretid=secret", rabbit.get(0), rabbit.get(1));
        System.setProperty(IacDeveloperPath.IACD_PATH_KEY, root.toString());
        new IacDeveloperPath().clearCache();
        try (var worker = new SpringApplication(ConsoleWorkerCTApplication.class).run("--" + rabbit.get(0), "--" + rabbit.get(1),
                "--execution.task.queue.input=local.worker.task", "--execution.task.queue.result=local.worker.result");
             var context = new AnnotationConfigApplicationContext()) {
            worker.getBean(BepWorkerLauncher.class).launchBepComponents();
            context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("host",
                    Map.of("bot.execution.worker.type", "IACD", "studio.internal", "true")));
            context.register(LocalBotTaskExecutorConfiguration.class);
            context.refresh();

            var settings = context.getBean(InternalSettingsFactory.class).builder().project("bot-project").botTask("task.xml").build();
            settings.getSecureProviderSettings().getSecureEntries().put("login", new SecureEntry("login", "user", "pw"));
            assertEquals(LaunchResult.Status.COMPLETED, context.getBean(BotTaskExecutorLifecycle.class).launch(settings).getStatus());
            String safe = context.getEnvironment().getProperty("wf.sms.vault.client.path.mount");
            assertEquals(List.of("login"), context.getBean(ISecretManagementService.class).getSecretAliases(safe));
        } finally {
            broker.stop();
        }
    }
}
