/*
 * Wires the datastore server and its three helpers as singleton beans. The server's port, user
 * name and password come from local.datastore.* properties. The table creator and the CSV updater
 * get the same server instance, so they read and write the same database. None of these beans
 * starts the server.
 */
package com.dorsadex.studio.datastore.config;

import com.dorsadex.studio.datastore.DatastoreServer;
import com.dorsadex.studio.datastore.helper.DataStoreCsvFilesUpdater;
import com.dorsadex.studio.datastore.helper.DataStoreWorkingCopyCreator;
import com.dorsadex.studio.datastore.helper.DataStoresTableCreator;
import com.dorsadex.studio.env.RandomPortBeanFactoryPostProcessor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The local datastore and the helpers that move a bot project's CSV files in and out of it.
 */
@Configuration
public class LocalDatastoreConfiguration {

    /**
     * Registered here, once, for every configuration: resolves the {@code random.port.<name>}
     * placeholders of the servers' ports.
     */
    @Bean
    public static RandomPortBeanFactoryPostProcessor randomPortBeanFactoryPostProcessor() {
        // The method is static so Spring can create this bean factory post-processor before the
        // configuration class itself; that lets it run before the other beans are built.
        return new RandomPortBeanFactoryPostProcessor();
    }

    @Bean
    public DatastoreServer datastoreServer(@Value("${local.datastore.port}") int port,
                                           @Value("${local.datastore.username}") String username,
                                           @Value("${local.datastore.password}") String password) {
        // Created unstarted; start and stop are left to its callers.
        return new DatastoreServer(port, username, password);
    }

    @Bean
    public DataStoresTableCreator dataStoresTableCreator(DatastoreServer datastoreServer) {
        return new DataStoresTableCreator(datastoreServer);
    }

    /**
     * One instance, shared by the datastore pre- and post-processor.
     */
    @Bean
    public DataStoreCsvFilesUpdater dataStoreCsvFilesUpdater(DatastoreServer datastoreServer) {
        return new DataStoreCsvFilesUpdater(datastoreServer);
    }

    @Bean
    public DataStoreWorkingCopyCreator dataStoreWorkingCopyCreator() {
        // Holds no state, so one instance serves every launch.
        return new DataStoreWorkingCopyCreator();
    }
}
