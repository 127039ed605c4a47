package com.dorsadex.studio.process;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every failure, including a timeout, surfaces as IllegalStateException, so callers never handle
 * checked exceptions.
 */
public class ProcessRuntime {

    private static final Logger logger = LoggerFactory.getLogger(ProcessRuntime.class);

    public ProcessResponse exec(String command, Duration timeout) {
        try {
            logger.trace("Executing command '{}'", command);
            final Process process = execCommand(command);
            // The timeout is in milliseconds; Duration.ofSeconds(10) waits 10000 ms.
            final boolean completed = process.waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS);

            if (!completed) {
                throw new IllegalStateException(String.format(
                        "Command '%s' is not completed in '%d' ms", command, timeout.toMillis()
                ));
            }

            return new ProcessResponse(process);
        } catch (IOException e) {
            throw new IllegalStateException(String.format(
                    "Error occurred while executing command '%s'", command
            ), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack still sees the
            // interruption.
            Thread.currentThread().interrupt();

            throw new IllegalStateException(String.format(
                    "Thread was interrupted while executing command '%s'", command
            ), e);
        }
    }

    /**
     * Overridable so tests can supply a fake Process. Runtime.exec(String) splits the command on
     * whitespace into arguments.
     */
    protected Process execCommand(String command) throws IOException {
        return Runtime.getRuntime().exec(command);
    }

}
