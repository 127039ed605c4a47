package com.dorsadex.spa.core.execution.worker.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Value;

/**
 * Stand-in for the worker's BEP components launcher (part of the bot execution engine): it does not
 * run bots. It takes each task (launch settings as JSON) from the task queue and answers on the
 * result queue, with the task's correlation id: COMPLETED when the task's bot config file exists,
 * FAILED with the reason when it does not.
 */
public class BepWorkerLauncher implements DisposableBean {

    private static final Logger logger = LoggerFactory.getLogger(BepWorkerLauncher.class);

    private final ObjectMapper mapper = new ObjectMapper();
    private final RabbitTemplate template;
    private final AmqpAdmin admin;
    private final String inputQueue;
    private final String resultQueue;
    private SimpleMessageListenerContainer container;

    public BepWorkerLauncher(RabbitTemplate template, AmqpAdmin admin,
                             @Value("${execution.task.queue.input}") String inputQueue,
                             @Value("${execution.task.queue.result}") String resultQueue) {
        this.template = template;
        this.admin = admin;
        this.inputQueue = inputQueue;
        this.resultQueue = resultQueue;
    }

    public synchronized void launchBepComponents() {
        admin.declareQueue(new Queue(inputQueue));
        admin.declareQueue(new Queue(resultQueue));
        container = new SimpleMessageListenerContainer(template.getConnectionFactory());
        container.setQueueNames(inputQueue);
        container.setMessageListener(this::answer);
        container.afterPropertiesSet();
        container.start();
    }

    @Override
    public synchronized void destroy() {
        if (container != null) container.destroy();
    }

    private void answer(Message task) {
        byte[] result = run(task.getBody()).toString().getBytes(StandardCharsets.UTF_8);
        template.send(resultQueue, MessageBuilder.withBody(result)
                .setContentType(MessageProperties.CONTENT_TYPE_JSON)
                .setCorrelationId(task.getMessageProperties().getCorrelationId())
                .build());
    }

    private ObjectNode run(byte[] task) {
        ObjectNode result = mapper.createObjectNode();
        try {
            String path = mapper.readTree(task).path("botTaskDataSettings").path("mainConfig").path("file").asText();
            return new File(path).isFile()
                    ? result.put("status", "COMPLETED").put("message", "Bot config file found (nothing run)")
                    : result.put("status", "FAILED").put("message", "Bot config file not found: " + path);
        } catch (IOException e) {
            logger.error("Unreadable bot task", e);
            return result.put("status", "FAILED").put("message", "Unreadable bot task: " + e.getMessage());
        }
    }
}
