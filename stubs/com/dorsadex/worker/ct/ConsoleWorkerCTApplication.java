package com.dorsadex.worker.ct;

import com.dorsadex.spa.core.execution.worker.configuration.BepWorkerLauncher;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * Stand-in for the console worker application (the bot execution engine, not rebuilt here): a
 * Spring Boot application whose scan picks up com.dorsadex.worker.ct.config and whose
 * BepWorkerLauncher answers bot tasks from the broker named by spring.rabbitmq.*.
 */
@SpringBootApplication
@Import(BepWorkerLauncher.class)
public class ConsoleWorkerCTApplication {
}
