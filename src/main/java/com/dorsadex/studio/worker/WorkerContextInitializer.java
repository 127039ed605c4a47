/*
 * Brings up the in-memory worker setup in a fixed order and tears it down. The broker must start
 * before the task executor and the worker, because its returned port goes into the executor's
 * configuration and the worker reads the broker's port when it builds its own settings.
 */
package com.dorsadex.studio.worker;

import com.dorsadex.studio.broker.InMemoryBroker;
import com.dorsadex.studio.datastore.DatastoreServer;
import com.dorsadex.studio.launch.client.BotTaskExecutorLifecycle;
import com.dorsadex.studio.rest.RestServicesServer;

import java.util.concurrent.CompletableFuture;

public final class WorkerContextInitializer {

    private final DatastoreServer datastoreServer;
    private final RestServicesServer restServices;
    private final InMemoryBroker broker;
    private final BotTaskExecutorLifecycle taskExecutor;
    private final WorkerInMemoryRunner worker;

    public WorkerContextInitializer(DatastoreServer datastoreServer,
                                    RestServicesServer restServices, InMemoryBroker broker,
                                    BotTaskExecutorLifecycle taskExecutor,
                                    WorkerInMemoryRunner worker) {
        this.datastoreServer = datastoreServer;
        this.restServices = restServices;
        this.broker = broker;
        this.taskExecutor = taskExecutor;
        this.worker = worker;
    }

    void init() {
        datastoreServer.start();
        restServices.start();
        int brokerPort = broker.start();
        // The callback sets the port on the executor's configuration object, so a broker started
        // on port 61000 gives the executor port 61000.
        taskExecutor.start(cf -> cf.setPort(brokerPort));
        worker.start();
    }

    void shutdown() {
        // Only the broker stops synchronously, before the other stops are queued on the common
        // pool; shutdown does not wait for those.
        broker.stop();
        CompletableFuture.runAsync(worker::stop);
        CompletableFuture.runAsync(taskExecutor::stop);
        CompletableFuture.runAsync(restServices::stop);
        CompletableFuture.runAsync(datastoreServer::stop);
    }
}
