/*
 * Runs one bot task end to end in this JVM: it builds a Spring context whose host properties pick
 * the in-memory worker, builds launch settings for a project folder, adds one secure entry,
 * launches, and prints the result and the datastore location. The context is refreshed before any
 * bean is used. It is closed in a finally block, so its beans are shut down even when the launch
 * throws.
 */
package com.dorsadex.studio.example;

import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.bot.model.SecureEntry;
import com.dorsadex.studio.internal.InternalSettingsFactory;
import com.dorsadex.studio.launch.client.BotTaskExecutorLifecycle;
import com.dorsadex.studio.worker.config.LocalBotTaskExecutorConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Does a host's part: loads the library in memory, launches the bot project in example/bot-project
 * (or the folder given as the first argument) and prints the result.
 */
public final class LocalExecutionExample {

    public static void main(String[] args) throws Exception {
        // With no argument, the relative default is resolved against the working directory, so the
        // example must be run from the repository root.
        Path project = Paths.get(args.length > 0 ? args[0] : "example/bot-project").toAbsolutePath().normalize();
        // InternalSettingsFactory takes the project path relative to the classes folder.
        Path classes = Paths.get(LocalExecutionExample.class.getResource("/").toURI());

        // The host properties are added before register and refresh, so conditions and
        // placeholders evaluated during refresh see them; addFirst gives them precedence over
        // every other property source.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("host", Map.of(
                "bot.execution.worker.type", "IN_MEMORY",
                "studio.internal", "true",
                "secure.storage.type", "local")));
        context.register(LocalBotTaskExecutorConfiguration.class);
        context.refresh();
        try {
            // Example: classes /w/target/classes and project /w/example/bot-project give the
            // relative path ../../example/bot-project.
            InternalSettingsFactory.Builder builder = context.getBean(InternalSettingsFactory.class).builder()
                    .project(classes.relativize(project).toString())
                    .botTask("task.xml");
            // The datastore is optional: it is passed on only when the project has a datastore
            // subfolder.
            if (Files.isDirectory(project.resolve("datastore"))) {
                builder.datastore("datastore");
            }
            LaunchSettings settings = builder.build();
            // The map is the live one held inside the settings, so an entry put after build still
            // goes with the launch.
            settings.getSecureProviderSettings().getSecureEntries()
                    .put("login", new SecureEntry("login", "user", "example-password"));

            System.out.println("Result: " + context.getBean(BotTaskExecutorLifecycle.class).launch(settings));
            // Prints none when nothing during the launch set a location.
            System.out.println("Datastore working copy: " + (settings.getDataStoreSettings().getLocation() == null ? "none"
                    : Paths.get(settings.getDataStoreSettings().getLocation()).normalize()));
        } finally {
            context.close();
        }
    }
}
