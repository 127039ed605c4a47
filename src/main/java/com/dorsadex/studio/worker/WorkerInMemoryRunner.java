/*
 * Runs the console worker as a second Spring Boot application inside this process. start() gathers
 * settings from the @Value fields, the broker port, WorkerExternalProperties and matching property
 * files into an ordered map, turns each entry into a --key=value argument, runs
 * ConsoleWorkerCTApplication with them and then launches its BEP components from the resulting
 * context. stop() exits that context, and both methods synchronize on the runner.
 */
package com.dorsadex.studio.worker;

import com.dorsadex.spa.core.execution.worker.configuration.BepWorkerLauncher;
import com.dorsadex.studio.broker.InMemoryBroker;
import com.dorsadex.worker.ct.ConsoleWorkerCTApplication;

import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.lang3.Strings;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.CompositePropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.io.support.ResourcePropertySource;

public class WorkerInMemoryRunner {

    @Value("${amqp.broker.virtual.host}")
    private String brokerVirtualHost;

    @Value("${worker.task.queue.name}")
    private String workerTaskQueueName;

    @Value("${worker.result.queue.name}")
    private String workerResultQueueName;

    @Value("${worker.event.queue.name}")
    private String workerEventQueueName;

    @Value("${worker.webharvest.working.dir}")
    private String webharvestWorkingDir;

    @Value("${worker.webharvest.machine.config.bundle.dir}")
    private String configBundleDir;

    /**
     * Insertion-ordered, so arguments follow put order; a repeated key keeps its first position
     * but takes the last value written.
     */
    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final InMemoryBroker broker;
    private final StandardEnvironment environment;
    /**
     * Non-null only once the worker application has run; it guards both start and stop.
     */
    private ApplicationContext context;

    public WorkerInMemoryRunner(InMemoryBroker broker,
                                StandardEnvironment environment) {
        this.broker = broker;
        this.environment = environment;
    }

    public synchronized void start() {
        // The context is never reset, so a second start() still throws even after stop().
        if (context != null) throw new IllegalStateException("Worker has been already started");
        initSettings();
        // Settings must be complete before this call, because this is the only place they are
        // read, as command-line arguments.
        this.context = new SpringApplication(ConsoleWorkerCTApplication.class).run(getArgs());
        // Relies on the context assigned just above to look up the launcher bean.
        launchBepComponents();
    }

    public synchronized void stop() {
        if (context == null) throw new IllegalStateException("Worker has not been started yet");
        // Closes the worker context through Spring Boot's exit path; the exit code it returns is
        // ignored.
        SpringApplication.exit(context);
    }

    void initSettings() {
        settings.put("spring.jmx.enabled", false);
        // Reads the port from the broker, so the broker must already be started.
        settings.put("spring.rabbitmq.port", broker.getPort());
        settings.put("spring.rabbitmq.virtual-host", brokerVirtualHost);
        settings.put("execution.task.queue.input", workerTaskQueueName);
        settings.put("execution.task.queue.result", workerResultQueueName);
        settings.put("execution.event.queue.result", workerEventQueueName);
        // Relative directories resolve against the process working directory.
        settings.put("webharvest.working.dir", Paths.get(webharvestWorkingDir).toAbsolutePath());
        settings.put("webharvest.machine.config.bundle.dir", Paths.get(configBundleDir).toAbsolutePath());
        settings.put("webharvest.config.cache.plugin.distributed", false);
        settings.put("webharvest.config.pool.plugin.distributed", false);
        settings.put("workspace.api.internal.host", "default_ws_internal_host");
        settings.put("workspace.path", "default_ws_path");
        settings.put("bep.worker.ct.bcb.use.sandbox.folder", false);

        settings.put("management.logging.enabled", false);

        settings.put("jwt.secret", "some.key");
        // Added after the fixed values, so a same-named key from WorkerExternalProperties replaces
        // them.
        settings.putAll(new WorkerExternalProperties().asMap());

        // Applied last, so matching property files override everything above. Names match
        // case-sensitively as substrings, and only resource-backed sources are considered, so
        // system properties and environment variables are skipped.
        environment.getPropertySources()
                .stream()
                .flatMap(WorkerInMemoryRunner::asResourcePropertySources)
                .filter(ps -> Strings.CS.containsAny(ps.getName(),
                        "local-execution-settings", "bot-task-junit.properties"))
                .map(PropertySource::getSource)
                .forEach(settings::putAll);
    }

    /**
     * Returns the live map, not a copy, so a caller's changes affect the arguments built next.
     */
    Map<String, Object> getSettings() {
        return settings;
    }

    private void launchBepComponents() {
        // getBean fails if the worker context has no BepWorkerLauncher bean.
        BepWorkerLauncher workerLauncher = context.getBean(BepWorkerLauncher.class);
        workerLauncher.launchBepComponents();
    }

    private String[] getArgs() {
        return settings.entrySet()
                .stream()
                .map(WorkerInMemoryRunner::toArg)
                .toArray(String[]::new);
    }

    private static String toArg(Map.Entry<String, Object> e) {
        // An entry spring.rabbitmq.port with value 61000 becomes --spring.rabbitmq.port=61000;
        // values go through toString, so paths appear in absolute form.
        return String.format("--%s=%s", e.getKey(), e.getValue());
    }

    // Flattens composite sources down to their resource-backed parts
    private static Stream<ResourcePropertySource> asResourcePropertySources(PropertySource<?> ps) {
        // Recursion also unwraps composites nested inside composites; any other source type yields
        // nothing.
        return switch (ps) {
            case ResourcePropertySource rps -> Stream.of(rps);
            case CompositePropertySource cps -> cps.getPropertySources()
                    .stream()
                    .flatMap(WorkerInMemoryRunner::asResourcePropertySources);
            default -> Stream.empty();
        };
    }
}
