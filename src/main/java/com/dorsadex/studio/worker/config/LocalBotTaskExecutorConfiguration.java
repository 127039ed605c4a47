/*
 * Spring configuration for running bot tasks locally. It imports the REST, datastore,
 * execution-client, broker, secure-storage and internal configurations, loads
 * local-execution-settings.properties, and defines the Maven-based dependency provider, the
 * initial launch settings and a result-logging post-processor. Two conditional branches pick the
 * lifecycle: under InMemoryWorkerCondition it creates the in-memory worker runner and an
 * initializer that also starts the broker and worker, and under RpaWorkerCondition it creates an
 * initializer that starts only the datastore, REST services and task executor. The container's
 * init and destroy callbacks drive both initializers.
 */
package com.dorsadex.studio.worker.config;

import com.dorsadex.studio.bot.api.DependenciesProvider;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.broker.InMemoryBroker;
import com.dorsadex.studio.broker.config.BrokerConfiguration;
import com.dorsadex.studio.datastore.DatastoreServer;
import com.dorsadex.studio.datastore.config.LocalDatastoreConfiguration;
import com.dorsadex.studio.env.InMemoryWorkerCondition;
import com.dorsadex.studio.env.RpaWorkerCondition;
import com.dorsadex.studio.internal.StudioInternalConfiguration;
import com.dorsadex.studio.launch.client.BotTaskExecutorLifecycle;
import com.dorsadex.studio.launch.config.ExecutionClientConfiguration;
import com.dorsadex.studio.launch.processor.LogResultLaunchPostProcessor;
import com.dorsadex.studio.maven.MavenDependenciesProvider;
import com.dorsadex.studio.maven.MavenPlexusContainer;
import com.dorsadex.studio.maven.MavenProjectBuilder;
import com.dorsadex.studio.maven.MavenSubSystem;
import com.dorsadex.studio.maven.cache.DependenciesCache;
import com.dorsadex.studio.rest.RestServicesServer;
import com.dorsadex.studio.rest.config.RestServicesConfiguration;
import com.dorsadex.studio.secure.SecureStorageConfiguration;
import com.dorsadex.studio.worker.InitialLaunchSettings;
import com.dorsadex.studio.worker.RpaWorkerContextInitializer;
import com.dorsadex.studio.worker.WorkerContextInitializer;
import com.dorsadex.studio.worker.WorkerInMemoryRunner;

import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.StandardEnvironment;

/**
 * The source Spring builds from this file has a name containing local-execution-settings, which
 * WorkerInMemoryRunner's filter matches when it copies values into the worker's arguments.
 */
@Configuration
@PropertySource("classpath:local-execution-settings.properties")
@Import({RestServicesConfiguration.class,
        LocalDatastoreConfiguration.class,
        ExecutionClientConfiguration.class,
        BrokerConfiguration.class,
        SecureStorageConfiguration.class,
        StudioInternalConfiguration.class})
public class LocalBotTaskExecutorConfiguration {

    @Bean
    public LogResultLaunchPostProcessor logResultLaunchPostProcessor() {
        return new LogResultLaunchPostProcessor();
    }

    @Bean
    public DependenciesProvider dependenciesProvider() {
        // The Plexus container and Maven subsystem feed the project builder, which together with a
        // new cache backs the provider; none of these objects are registered as beans.
        MavenPlexusContainer plexusContainer = new MavenPlexusContainer();
        MavenSubSystem mavenSubSystem = new MavenSubSystem();
        MavenProjectBuilder projectBuilder = new MavenProjectBuilder(plexusContainer, mavenSubSystem);
        DependenciesCache cache = new DependenciesCache();
        return new MavenDependenciesProvider(projectBuilder, cache);
    }

    @Bean
    @Qualifier("initialLaunchSettings")
    public Supplier<LaunchSettings> initialLaunchSettings(RestServicesServer restServices,
                                                          DatastoreServer datastoreServer) {
        return new InitialLaunchSettings(restServices, datastoreServer);
    }

    // Created only under the in-memory condition, the same condition as the initializer that
    // depends on it.
    @Bean
    @Conditional(InMemoryWorkerCondition.class)
    public WorkerInMemoryRunner workerInMemoryRunner(InMemoryBroker broker, StandardEnvironment environment) {
        return new WorkerInMemoryRunner(broker, environment);
    }

    // Spring calls init after creation and shutdown when the context closes; both methods are
    // package-private and are reached by reflection.
    @Bean(initMethod = "init", destroyMethod = "shutdown")
    @Conditional(InMemoryWorkerCondition.class)
    public WorkerContextInitializer workerContextInitializer(DatastoreServer datastoreServer,
                                                             RestServicesServer restServices,
                                                             InMemoryBroker broker,
                                                             BotTaskExecutorLifecycle taskExecutor,
                                                             WorkerInMemoryRunner worker) {
        return new WorkerContextInitializer(datastoreServer, restServices, broker, taskExecutor, worker);
    }

    // Uses the same lifecycle hooks but has no broker or in-memory worker.
    @Bean(initMethod = "init", destroyMethod = "shutdown")
    @Conditional(RpaWorkerCondition.class)
    public RpaWorkerContextInitializer rpaWorkerContextInitializer(DatastoreServer datastoreServer,
                                                                   RestServicesServer restServices,
                                                                   BotTaskExecutorLifecycle taskExecutor) {
        return new RpaWorkerContextInitializer(datastoreServer, restServices, taskExecutor);
    }


    // Static so the placeholder configurer is registered before this class is instantiated, which
    // lets the ${...} expressions in @Value fields resolve, including the defaults after the
    // colon.
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
        return new PropertySourcesPlaceholderConfigurer();
    }
}
