package com.dorsadex.studio.env;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.MapPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class EnvironmentConditionsTest {

    @Configuration
    static class Probe {
        @Bean @Conditional(InMemoryWorkerCondition.class) String inMemory() { return ""; }
        @Bean @Conditional(RpaWorkerCondition.class) String iacd() { return ""; }
        @Bean @Conditional(LocalSecureStorageCondition.class) String local() { return ""; }
        @Bean @Conditional(NonLocalSecureStorageCondition.class) String nonLocal() { return ""; }
        @Bean @Conditional(StudioInternalCondition.class) String internal() { return ""; }
        @Bean static RandomPortBeanFactoryPostProcessor randomPorts() { return new RandomPortBeanFactoryPostProcessor(); }
    }

    private static AnnotationConfigApplicationContext context(Map<String, Object> properties) {
        var context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("host", properties));
        context.register(Probe.class);
        context.refresh();
        return context;
    }

    private static Set<String> matching(Map<String, Object> properties) {
        try (var context = context(properties)) {
            return new TreeSet<>(Arrays.asList(context.getBeanNamesForType(String.class)));
        }
    }

    @Test
    void conditionsFollowWorkerTypeSecureStorageAndStudioInternal() {
        assertEquals(Set.of("inMemory", "local", "internal"),
                matching(Map.of("bot.execution.worker.type", "in_memory", "secure.storage.type", "LOCAL", "studio.internal", "TRUE")));
        assertEquals(Set.of("iacd", "nonLocal"),
                matching(Map.of("bot.execution.worker.type", "IACD", "secure.storage.type", "vault", "studio.internal", "yes")));
        assertEquals(Set.of("nonLocal"), matching(Map.of("bot.execution.worker.type", "docker")));
    }

    @Test
    void randomPortIsFreeAndKeptPerName() throws Exception {
        try (var context = context(Map.of())) {
            var env = context.getEnvironment();
            int port = env.getProperty("random.port.a", Integer.class);
            assertEquals(port, env.getProperty("random.port.a", Integer.class));
            assertNotEquals(port, env.getProperty("random.port.b", Integer.class));
            assertNull(env.getProperty("random.other"));
            new ServerSocket(port).close();
        }
    }
}
