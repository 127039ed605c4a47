/*
 * Reads one value from the Windows registry by running reg query with a ten-second timeout, and
 * takes the last whitespace-separated token of its output as the value.
 */
package com.dorsadex.studio.process;

import java.time.Duration;
import java.util.Optional;

public class WindowsRegistry {

    private final ProcessRuntime processRuntime;

    public WindowsRegistry() {
        this(new ProcessRuntime());
    }

    WindowsRegistry(ProcessRuntime processRuntime) {
        this.processRuntime = processRuntime;
    }

    public Optional<String> readValue(String catalog, String keyName) {
        final String queryCommand = String.format("reg query \"%s\" /v \"%s\"", catalog, keyName);
        final ProcessResponse response = processRuntime.exec(queryCommand, Duration.ofSeconds(10));

        // Any error text counts as not found; a timeout is not caught here and propagates as
        // IllegalStateException.
        if (!response.isSuccess()) {
            return Optional.empty();
        }

        // For example, output ending in "Path REG_SZ C:\Tools" gives "C:\Tools", and a value with
        // spaces yields only its last word. Empty output splits into one empty token, so the
        // result is an empty string.
        final String[] output = response.getOutput().split("\\s+");
        if (output.length == 0) {
            return Optional.empty();
        }

        return Optional.of(output[output.length - 1]);
    }

}
