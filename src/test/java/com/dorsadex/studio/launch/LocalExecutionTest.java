package com.dorsadex.studio.launch;

import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.bot.model.SecureEntry;
import com.dorsadex.studio.broker.InMemoryBroker;
import com.dorsadex.studio.internal.InternalSettingsFactory;
import com.dorsadex.studio.launch.client.BotTaskExecutorLifecycle;
import com.dorsadex.studio.launch.client.LaunchResult;
import com.dorsadex.studio.rest.RestServicesServer;
import com.dorsadex.studio.worker.config.LocalBotTaskExecutorConfiguration;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LocalExecutionTest {

    private final Set<Thread> threadsBefore = Set.copyOf(Thread.getAllStackTraces().keySet());

    @Test
    void inMemoryContextStartsAndStopsServersExecutorAndWorker() throws Exception {
        AnnotationConfigApplicationContext context = start(Map.of("bot.execution.worker.type", "IN_MEMORY"));
        int[] ports = ports(context);
        assertTrue(IntStream.of(ports).allMatch(LocalExecutionTest::reachable));
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory("localhost", ports[2]);
        connectionFactory.setVirtualHost(context.getEnvironment().getProperty("amqp.broker.virtual.host"));
        String taskQueue = context.getEnvironment().getProperty("worker.task.queue.name");
        assertEquals(1, new RabbitAdmin(connectionFactory).getQueueInfo(taskQueue).getConsumerCount());
        connectionFactory.destroy();
        closeAndAwaitStopped(context);
    }

    @Test
    void internalSettingsLaunchAndComeBackWithTheWorkersResult() throws Exception {
        AnnotationConfigApplicationContext context = start(Map.of("studio.internal", "true", "secure.storage.type", "local"));
        try {
            InternalSettingsFactory factory = context.getBean(InternalSettingsFactory.class);
            BotTaskExecutorLifecycle executor = context.getBean(BotTaskExecutorLifecycle.class);
            LaunchSettings settings = factory.builder().project("bot-project").botTask("task.xml").datastore("datastore").build();
            settings.getSecureProviderSettings().getSecureEntries().put("login", new SecureEntry("login", "user", "secret"));

            assertEquals(LaunchResult.Status.COMPLETED, executor.launch(settings).getStatus());
            String safe = context.getEnvironment().getProperty("wf.sms.vault.client.path.mount");
            assertEquals(List.of("login"), context.getBean(ISecretManagementService.class).getSecretAliases(safe));
            File workingCopy = new File(settings.getBotTaskDataSettings().getOutputDataFolder(), "target/datastore/datastore");
            assertEquals(workingCopy.getAbsolutePath(), settings.getDataStoreSettings().getLocation());
            // written back from the table: the datastore quotes every value
            assertTrue(Files.readString(new File(workingCopy, "people.csv").toPath()).contains("\"Ann\",\"Oslo\""));

            LaunchResult missing = executor.launch(factory.builder().project("bot-project").botTask("missing.xml").build());
            assertEquals(LaunchResult.Status.FAILED, missing.getStatus());
            assertTrue(missing.getMessage().contains("missing.xml"));
        } finally {
            closeAndAwaitStopped(context);
        }
    }

    private static AnnotationConfigApplicationContext start(Map<String, Object> hostProperties) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("host", hostProperties));
        context.register(LocalBotTaskExecutorConfiguration.class);
        context.refresh();
        return context;
    }

    private static int[] ports(AnnotationConfigApplicationContext context) {
        return new int[]{context.getEnvironment().getRequiredProperty("local.datastore.port", Integer.class),
                context.getBean(RestServicesServer.class).getPort(), context.getBean(InMemoryBroker.class).getPort()};
    }

    // The stops run asynchronously: wait until the ports are closed and no new thread keeps the JVM alive.
    private void closeAndAwaitStopped(AnnotationConfigApplicationContext context) throws InterruptedException {
        int[] ports = ports(context);
        context.close();
        long deadline = System.currentTimeMillis() + 20_000;
        while (IntStream.of(ports).anyMatch(LocalExecutionTest::reachable) || Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> !thread.isDaemon() && !threadsBefore.contains(thread))) {
            assertTrue(System.currentTimeMillis() < deadline, "still running after close");
            Thread.sleep(100);
        }
    }

    private static boolean reachable(int port) {
        try (Socket ignored = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
