/*
 * Loads the worker properties from the IAC Developer installation into the Spring environment
 * before other beans are configured. The installation root comes from a supplier: IacDeveloperPath
 * by default, or one passed in. That root is turned into a WorkerResourcePropertySource placed at
 * the top of the property sources.
 */
package com.dorsadex.studio.iacd.secure;

import com.dorsadex.studio.iacd.IacDeveloperPath;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Supplier;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Registers {@link WorkerResourcePropertySource}.
 */
class WorkerPropertiesBeanFactoryPostProcessor implements BeanFactoryPostProcessor, PriorityOrdered {

    /**
     * Yields the installation root, or empty when no installation is found.
     */
    private final Supplier<Optional<Path>> iacdPathProvider;

    WorkerPropertiesBeanFactoryPostProcessor() {
        this(new IacDeveloperPath());
    }

    WorkerPropertiesBeanFactoryPostProcessor(Supplier<Optional<Path>> iacdPathProvider) {
        this.iacdPathProvider = iacdPathProvider;
    }

    /**
     * A missing installation throws IllegalStateException, which aborts context startup.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
        ConfigurableEnvironment env = beanFactory.getBean(ConfigurableEnvironment.class);
        Path path = iacdPathProvider.get()
                .orElseThrow(() -> new IllegalStateException("IAC Developer installation is not found"));
        // `addFirst` gives the worker file precedence over every other property source, including
        // system properties and environment variables.
        env.getPropertySources().addFirst(WorkerResourcePropertySource.fromPath(path));
    }

    /**
     * As a PriorityOrdered post-processor with the highest precedence, it runs before Ordered and
     * unordered ones, so their placeholders already see the worker values.
     */
    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
