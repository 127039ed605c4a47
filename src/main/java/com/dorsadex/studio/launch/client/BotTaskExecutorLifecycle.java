/*
 * Client side of the worker protocol, built on Spring AMQP's RabbitTemplate. start customizes the
 * connection factory, declares both queues and creates the template; stop drops the template and
 * destroys the factory. launch needs the template and throws until start has run. A launch runs
 * the pre-processors, sends the settings as JSON with a random correlation id, blocks until the
 * matching result arrives, then runs the post-processors. All three methods are synchronized, so a
 * launch waits behind another launch and behind start and stop.
 */
package com.dorsadex.studio.launch.client;

import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.launch.processor.LaunchPostProcessor;
import com.dorsadex.studio.launch.processor.LaunchPreProcessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * Launches bot tasks on the worker through the broker: the task (the launch settings as JSON) goes
 * to the worker's task queue and its result comes back on the result queue, correlated by id. One
 * launch runs at a time.
 */
public class BotTaskExecutorLifecycle {

    private static final Logger logger = LoggerFactory.getLogger(BotTaskExecutorLifecycle.class);
    /**
     * Bounds one whole wait, not each message; its toString, PT30M, is what the timeout message
     * shows.
     */
    private static final Duration RESULT_TIMEOUT = Duration.ofMinutes(30);

    private final ObjectMapper mapper = new ObjectMapper();
    private final CachingConnectionFactory connectionFactory;
    private final String taskQueue;
    private final String resultQueue;
    private final List<LaunchPreProcessor> preProcessors;
    private final List<LaunchPostProcessor> postProcessors;
    /**
     * Null until start and again after stop; read and written only under this object's lock.
     */
    private RabbitTemplate template;

    public BotTaskExecutorLifecycle(CachingConnectionFactory connectionFactory,
                                    String taskQueue, String resultQueue,
                                    List<LaunchPreProcessor> preProcessors,
                                    List<LaunchPostProcessor> postProcessors) {
        this.connectionFactory = connectionFactory;
        this.taskQueue = taskQueue;
        this.resultQueue = resultQueue;
        this.preProcessors = preProcessors;
        this.postProcessors = postProcessors;
    }

    public void start() {
        // The empty customizer leaves the factory's host, port and credentials as configured.
        start(cf -> {
        });
    }

    /**
     * The customizer changes the connection factory before it connects. Declaring the queues
     * connects, so a broker that cannot be reached fails the start.
     */
    public synchronized void start(Consumer<CachingConnectionFactory> customizer) {
        customizer.accept(connectionFactory);
        // Queues are declared with Spring's Queue defaults: durable, not exclusive, not
        // auto-delete.
        RabbitAdmin admin = new RabbitAdmin(connectionFactory);
        admin.declareQueue(new Queue(taskQueue));
        admin.declareQueue(new Queue(resultQueue));
        template = new RabbitTemplate(connectionFactory);
        logger.info("Bot task executor connected to {}:{}, task queue '{}', result queue '{}'",
                connectionFactory.getHost(), connectionFactory.getPort(), taskQueue, resultQueue);
    }

    public synchronized void stop() {
        // The template is cleared first, so a launch after stop fails with the not-started error
        // instead of using the destroyed factory.
        template = null;
        connectionFactory.destroy();
    }

    /**
     * Runs the pre-processors on the settings, sends them to the worker, waits for the worker's
     * result, then runs the post-processors with the settings and the result.
     */
    public synchronized LaunchResult launch(LaunchSettings settings) {
        if (template == null) throw new IllegalStateException("Bot task executor is not started");
        // Pre-processors run in list order, which the configuration supplies already sorted. An
        // exception stops the launch before anything is sent.
        preProcessors.forEach(processor -> processor.execute(settings));

        // A fresh id for each launch lets receiveResult tell this task's answer apart from a late
        // answer to an earlier one.
        String correlationId = UUID.randomUUID().toString();
        template.send(taskQueue, MessageBuilder.withBody(toJson(settings))
                .setContentType(MessageProperties.CONTENT_TYPE_JSON)
                .setCorrelationId(correlationId)
                .build());
        // Blocks while holding the lock, for up to RESULT_TIMEOUT. On a timeout or an unreadable
        // result, the exception skips the post-processors.
        LaunchResult result = receiveResult(correlationId);

        // Post-processors run for every result that is received, COMPLETED or FAILED alike.
        postProcessors.forEach(processor -> processor.execute(settings, result));
        return result;
    }

    private LaunchResult receiveResult(String correlationId) {
        // Example: with 30 minutes allowed and a foreign message arriving after 10, the next
        // receive waits only the remaining 20 minutes.
        long deadline = System.currentTimeMillis() + RESULT_TIMEOUT.toMillis();
        long remaining;
        while ((remaining = deadline - System.currentTimeMillis()) > 0) {
            Message message = template.receive(resultQueue, remaining);
            // Null means receive waited out the remaining time without getting a message, so the
            // deadline has passed.
            if (message == null) break;
            // A message without a correlation id never matches, because equals is called on this
            // launch's non-null id.
            if (correlationId.equals(message.getMessageProperties().getCorrelationId())) {
                try {
                    return mapper.readValue(message.getBody(), LaunchResult.class);
                } catch (IOException e) {
                    throw new IllegalStateException("Unreadable bot task result", e);
                }
            }
            // a result of an earlier launch that was given up
            logger.warn("Dropping a result of another bot task: {}", message);
        }
        throw new IllegalStateException("No bot task result within " + RESULT_TIMEOUT);
    }

    /**
     * Jackson writes every getter of the settings tree, nested objects included.
     */
    private byte[] toJson(LaunchSettings settings) {
        try {
            return mapper.writeValueAsBytes(settings);
        } catch (IOException e) {
            throw new IllegalStateException("Launch settings cannot be written as JSON", e);
        }
    }
}
