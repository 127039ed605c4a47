/*
 * Starts the local services for the RPA-worker setup on the calling thread in a fixed order (data
 * store, REST services, then bot task executor) and stops them again.
 */
package com.dorsadex.studio.worker;

import com.dorsadex.studio.datastore.DatastoreServer;
import com.dorsadex.studio.launch.client.BotTaskExecutorLifecycle;
import com.dorsadex.studio.rest.RestServicesServer;

import java.util.concurrent.CompletableFuture;

public final class RpaWorkerContextInitializer {

    private final DatastoreServer datastoreServer;
    private final RestServicesServer restServices;
    private final BotTaskExecutorLifecycle taskExecutor;

    public RpaWorkerContextInitializer(DatastoreServer datastoreServer,
                                       RestServicesServer restServices,
                                       BotTaskExecutorLifecycle taskExecutor) {
        this.datastoreServer = datastoreServer;
        this.restServices = restServices;
        this.taskExecutor = taskExecutor;
    }

    void init() {
        datastoreServer.start();
        restServices.start();
        taskExecutor.start();
    }

    void shutdown() {
        // Each stop is handed to the common fork-join pool; shutdown returns without waiting, and
        // the three stops may run in any order or overlap.
        CompletableFuture.runAsync(taskExecutor::stop);
        CompletableFuture.runAsync(restServices::stop);
        CompletableFuture.runAsync(datastoreServer::stop);
    }
}
