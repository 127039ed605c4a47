package com.dorsadex.studio.broker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.junit.jupiter.api.Test;
import org.springframework.util.SocketUtils;

class InMemoryBrokerTest {

    @Test
    void messagePublishedOnOneConnectionIsReceivedOnAnother() throws Exception {
        InMemoryBroker broker = new InMemoryBroker(SocketUtils.findAvailableTcpPort(), "test-host");
        ConnectionFactory factory = new ConnectionFactory();
        factory.setPort(broker.start());
        factory.setVirtualHost("test-host");
        try (Connection publisher = factory.newConnection(); Connection consumer = factory.newConnection()) {
            Channel in = consumer.createChannel();
            String queue = in.queueDeclare().getQueue();
            Channel out = publisher.createChannel();
            out.confirmSelect();
            out.basicPublish("", queue, null, "hello".getBytes());
            out.waitForConfirmsOrDie(5000);

            assertEquals("hello", new String(in.basicGet(queue, true).getBody()));
        } finally {
            broker.stop();
        }
    }
}
