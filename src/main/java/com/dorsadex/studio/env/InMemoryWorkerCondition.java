/*
 * Spring condition that matches when the configured worker type is IN_MEMORY.
 */
package com.dorsadex.studio.env;

public class InMemoryWorkerCondition extends WorkerCondition {
    protected InMemoryWorkerCondition() {
        super(WorkerType.IN_MEMORY);
    }
}
