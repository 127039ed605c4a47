/*
 * Before ordinary beans are created, adds the IACD worker application properties to the Spring
 * environment, and where it can, the secrets from the worker's vault. It finds the installation
 * through the path supplier and loads the worker properties file. From that file it derives the
 * vault access settings. It then adds property sources at the front of the environment. It is
 * priority-ordered with the highest precedence, so it runs ahead of other priority-ordered
 * post-processors.
 */
package com.dorsadex.studio.iacd;

import com.dorsadex.secretmanagement.exception.SecretManagementException;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

public class WorkerPropertiesBeanFactoryPostProcessor implements BeanFactoryPostProcessor, PriorityOrdered {

	private final Supplier<Optional<Path>> iacdPathProvider;
	private final Logger logger = LoggerFactory.getLogger(WorkerPropertiesBeanFactoryPostProcessor.class);

	public WorkerPropertiesBeanFactoryPostProcessor() {
		this(new IacDeveloperPath());
	}

	WorkerPropertiesBeanFactoryPostProcessor(Supplier<Optional<Path>> iacdPathProvider) {
		this.iacdPathProvider = iacdPathProvider;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
		final var env = beanFactory.getBean(ConfigurableEnvironment.class);
		// A missing installation aborts context startup with an IllegalStateException.
		final var path = iacdPathProvider.get().orElseThrow(() -> new IllegalStateException("IAC Developer installation is not found"));
		final var workerResourcePropertySource = WorkerResourcePropertySource.fromPath(path);
		final var workerSecretAccessConfiguration = new WorkerSecretAccessConfiguration(workerResourcePropertySource);
		if (workerSecretAccessConfiguration.isConfigured()) {
			// Secrets are fetched at once, and the provider is closed straight after, so only a
			// snapshot of the vault data stays in the environment.
			env.getPropertySources().addFirst(createWorkerSecretPropertySource(workerSecretAccessConfiguration));
		} else {
			logger.error("Worker application properties do not contain the properties required to create a connection to the worker application's secret store, and as a result, cannot provide properties with credentials for worker applications.");
		}
		// Because this addFirst comes after the one for secrets, the worker file lands in front of
		// them: for a key present in both, the file value wins, and both outrank every earlier
		// source.
		env.getPropertySources().addFirst(workerResourcePropertySource);
	}

	@Override
	public int getOrder() {
		return Ordered.HIGHEST_PRECEDENCE;
	}

	private MapPropertySource createWorkerSecretPropertySource(WorkerSecretAccessConfiguration accessConfiguration) {
		try (var propertiesProvider = new WorkerSecretPropertiesProvider(accessConfiguration)) {
			var properties = propertiesProvider.getConfigApplicationProperties();
			// An empty or missing vault secret still registers a source, just with no entries.
			return new MapPropertySource("worker-secret-properties", properties.orElse(Collections.emptyMap()));
		} catch (SecretManagementException e) {
			throw new IllegalStateException("Can not read properties from worker secret vault.", e);
		}
	}

}
