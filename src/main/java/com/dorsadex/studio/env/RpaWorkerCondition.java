/*
 * Spring condition that matches when the configured worker type is IACD.
 */
package com.dorsadex.studio.env;

public class RpaWorkerCondition extends WorkerCondition {
    protected RpaWorkerCondition() {
        super(WorkerType.IACD);
    }
}
