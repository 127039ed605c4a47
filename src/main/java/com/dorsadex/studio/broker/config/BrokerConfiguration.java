/*
 * Declares the in-memory broker bean only when InMemoryWorkerCondition matches, taking its port
 * and virtual host from environment placeholders.
 */
package com.dorsadex.studio.broker.config;

import com.dorsadex.studio.broker.InMemoryBroker;
import com.dorsadex.studio.env.InMemoryWorkerCondition;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BrokerConfiguration {

    /**
     * The port is taken here, not from local-execution-settings.properties: every entry of that file
     * also goes to the worker, which gets the broker's port from the broker itself.
     */
    @Bean
    @Conditional(InMemoryWorkerCondition.class)
    public InMemoryBroker inMemoryBroker(@Value("${random.port.amqp.broker}") int port,
                                         @Value("${amqp.broker.virtual.host}") String virtualHost) {
        // The broker is created unstarted; this method never calls start.
        return new InMemoryBroker(port, virtualHost);
    }
}
