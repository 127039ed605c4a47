/*
 * Adds a property source that answers `random.port.*` keys with free TCP ports. It runs as a bean
 * factory post-processor, so the source is in place before bean property placeholders are
 * resolved.
 */
package com.dorsadex.studio.env;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Registers {@link RandomPortPropertySource}.
 */
public class RandomPortBeanFactoryPostProcessor implements BeanFactoryPostProcessor {
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
        // The environment is fetched as a bean so its mutable list of property sources can be
        // edited in place.
        ConfigurableEnvironment env = beanFactory.getBean(ConfigurableEnvironment.class);
        // Placed directly after system environment variables, so environment variables and
        // anything ranked above them win over a generated port. Spring's `addAfter` fails with
        // IllegalArgumentException if no source named `systemEnvironment` exists.
        env.getPropertySources().addAfter("systemEnvironment", new RandomPortPropertySource());
    }
}
