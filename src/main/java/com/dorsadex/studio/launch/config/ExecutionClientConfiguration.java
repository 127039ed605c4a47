/*
 * Builds the single launch client bean from the environment: broker address and credentials with
 * local defaults, the two queue names, and every pre- and post-processor bean in order. The bean
 * is returned unstarted.
 */
package com.dorsadex.studio.launch.config;

import com.dorsadex.studio.launch.client.BotTaskExecutorLifecycle;
import com.dorsadex.studio.launch.processor.LaunchPostProcessor;
import com.dorsadex.studio.launch.processor.LaunchPreProcessor;

import java.util.stream.Collectors;

import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class ExecutionClientConfiguration {

    /**
     * The broker comes from the spring.rabbitmq.* properties (in IACD mode those of the worker's
     * properties file), else the in-memory broker's defaults. The connection factory is no bean, so
     * it cannot replace a host's own.
     */
    @Bean
    public BotTaskExecutorLifecycle botTaskExecutorLifecycle(Environment environment,
                                                             ObjectProvider<LaunchPreProcessor> preProcessors,
                                                             ObjectProvider<LaunchPostProcessor> postProcessors) {
        // With no spring.rabbitmq properties set, the factory uses localhost:5672 and guest/guest.
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory(
                environment.getProperty("spring.rabbitmq.host", "localhost"),
                environment.getProperty("spring.rabbitmq.port", Integer.class, 5672));
        connectionFactory.setUsername(environment.getProperty("spring.rabbitmq.username", "guest"));
        connectionFactory.setPassword(environment.getProperty("spring.rabbitmq.password", "guest"));
        // The nested placeholder takes spring.rabbitmq.virtual-host if set, else
        // amqp.broker.virtual.host; when neither is set, resolving throws and the bean is not
        // created.
        connectionFactory.setVirtualHost(environment.resolveRequiredPlaceholders(
                "${spring.rabbitmq.virtual-host:${amqp.broker.virtual.host}}"));
        // getRequiredProperty throws when a queue name is missing. orderedStream sorts the
        // processors by Ordered or @Order and yields an empty list when there are none.
        return new BotTaskExecutorLifecycle(connectionFactory,
                environment.getRequiredProperty("worker.task.queue.name"),
                environment.getRequiredProperty("worker.result.queue.name"),
                preProcessors.orderedStream().collect(Collectors.toList()),
                postProcessors.orderedStream().collect(Collectors.toList()));
    }
}
