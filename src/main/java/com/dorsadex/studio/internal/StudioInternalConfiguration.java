/*
 * Registers the beans Studio uses internally, only when StudioInternalCondition matches: the
 * datastore pre- and post-processors wired from the datastore helper beans, and an
 * InternalSettingsFactory built from the initial launch settings supplier, the dependencies
 * provider and the configured worker type.
 */
package com.dorsadex.studio.internal;

import com.dorsadex.studio.bot.api.DependenciesProvider;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.datastore.helper.DataStoreCsvFilesUpdater;
import com.dorsadex.studio.datastore.helper.DataStoreWorkingCopyCreator;
import com.dorsadex.studio.datastore.helper.DataStoresTableCreator;
import com.dorsadex.studio.env.StudioInternalCondition;
import com.dorsadex.studio.env.WorkerType;
import com.dorsadex.studio.launch.processor.DatastorePostProcessor;
import com.dorsadex.studio.launch.processor.DatastorePreProcessor;

import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * Holds beans used internally by Studio
 */
@Configuration
@Conditional(StudioInternalCondition.class)
public class StudioInternalConfiguration {

    /**
     * Filled from the bot.execution.worker.type property and converted to a WorkerType constant by
     * name; with no default given, a missing or unknown value stops the context from starting.
     */
    @Value("${bot.execution.worker.type}")
    private WorkerType workerType;

    @Bean
    public DatastorePreProcessor datastorePreProcessor(DataStoresTableCreator tableCreator,
                                                       DataStoreCsvFilesUpdater filesUpdater,
                                                       DataStoreWorkingCopyCreator workingCopyCreator) {
        return new DatastorePreProcessor(tableCreator, filesUpdater, workingCopyCreator);
    }

    @Bean
    public DatastorePostProcessor datastorePostProcessor(DataStoreCsvFilesUpdater filesUpdater) {
        return new DatastorePostProcessor(filesUpdater);
    }

    /**
     * The qualifier picks the supplier bean named initialLaunchSettings when several
     * LaunchSettings suppliers exist; workerType is already injected by the time this bean method
     * runs.
     */
    @Bean
    public InternalSettingsFactory internalSettingsFactory(@Qualifier("initialLaunchSettings") Supplier<LaunchSettings> settingsSupplier,
                                                           DependenciesProvider dependenciesProvider) {
        return new InternalSettingsFactory(settingsSupplier, dependenciesProvider, workerType);
    }
}
