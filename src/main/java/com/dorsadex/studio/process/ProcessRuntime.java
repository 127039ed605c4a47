/*
 * Runs a command line through Runtime.exec with a timeout and returns its text output as a
 * ProcessResponse. exec starts the process, gives stdout and stderr each to a daemon reader
 * thread, waits up to the timeout, then collects both texts. Timeouts, I/O failures and interrupts
 * are rethrown as IllegalStateException. The finally block kills the process and closes its
 * streams on every path, success included. execCommand is the single overridable step that starts
 * the process.
 */
package com.dorsadex.studio.process;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessRuntime {

    private static final Logger logger = LoggerFactory.getLogger(ProcessRuntime.class);

    public ProcessResponse exec(String command, Duration timeout) {
        Process process = null;
        try {
            logger.trace("Executing command '{}'", command);
            process = execCommand(command);
            // Both pipes are read while the command runs, so output larger than a pipe buffer
            // cannot block it.
            final Future<String> output = read(process.getInputStream());
            final Future<String> error = read(process.getErrorStream());
            // For example, Duration.ofSeconds(10) waits at most 10000 ms; waitFor returns false
            // when that time runs out.
            final boolean completed = process.waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS);

            if (!completed) {
                throw new IllegalStateException(String.format(
                        "Command '%s' is not completed in '%d' ms", command, timeout.toMillis()
                ));
            }

            // Each get waits until its reader reaches end of stream; a reader's IOException
            // arrives here as an ExecutionException.
            return new ProcessResponse(output.get(), error.get());
        } catch (IOException | ExecutionException e) {
            throw new IllegalStateException(String.format(
                    "Error occurred while executing command '%s'", command
            ), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor or get cleared, so callers can still see
            // it.
            Thread.currentThread().interrupt();

            throw new IllegalStateException(String.format(
                    "Thread was interrupted while executing command '%s'", command
            ), e);
        } finally {
            // Ends a command still running past its timeout or an interruption, and closes its
            // pipes.
            if (process != null) {
                process.destroyForcibly();
                IOUtils.closeQuietly(process.getOutputStream(), process.getInputStream(), process.getErrorStream());
            }
        }
    }

    private static Future<String> read(InputStream stream) {
        final FutureTask<String> reading = new FutureTask<>(() -> ProcessResponse.read(stream));
        // A daemon thread does not keep the JVM alive if a pipe never closes.
        final Thread thread = new Thread(reading, "process-pipe-reader");
        thread.setDaemon(true);
        thread.start();
        return reading;
    }

    protected Process execCommand(String command) throws IOException {
        // Runtime.exec splits the string on whitespace and starts the program directly, with no
        // shell.
        return Runtime.getRuntime().exec(command);
    }

}
