/*
 * Two run modes plus a lookup by name that ignores case.
 */
package com.dorsadex.studio.env;

import java.util.Arrays;
import java.util.Optional;

/**
 * Where bot tasks run: an in-memory worker in this JVM, or the IAC Developer worker.
 */
public enum WorkerType {
    IN_MEMORY,
    IACD;

    /**
     * The constant whose name matches, ignoring case; empty for null or any other word.
     */
    public static Optional<WorkerType> of(String name) {
        // Example: in_memory gives IN_MEMORY, while In-Memory matches nothing and gives empty.
        return Arrays.stream(values())
                .filter(type -> type.name().equalsIgnoreCase(name))
                .findFirst();
    }
}
