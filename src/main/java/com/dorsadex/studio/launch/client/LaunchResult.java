/*
 * Immutable result that Jackson reads from the worker's JSON through the annotated constructor.
 */
package com.dorsadex.studio.launch.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The worker's answer to one bot task.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class LaunchResult {

    public enum Status {
        COMPLETED,
        FAILED
    }

    private final Status status;
    private final String message;

    /**
     * Unknown JSON fields are ignored, and a missing status or message becomes null; a status
     * other than the two constant names makes reading fail.
     */
    @JsonCreator
    public LaunchResult(@JsonProperty("status") Status status, @JsonProperty("message") String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Example: COMPLETED with message done prints as COMPLETED: done, which is the form the
        // example host prints.
        return status + ": " + message;
    }
}
