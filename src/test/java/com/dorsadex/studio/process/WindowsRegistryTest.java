/*
 * Tests WindowsRegistry through a fake ProcessRuntime whose process replays fixed output and error
 * text, then tests the real ProcessRuntime.exec with shell commands. The fake asserts the exact
 * command line, so the reg query format is checked as well as the parsing of its answer.
 */
package com.dorsadex.studio.process;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WindowsRegistryTest {

    /**
     * Overrides execCommand so no process is started. The command is asserted against the
     * expectation, and the returned process exits with 0 at once even in the error case, so
     * readValue must tell success from failure by the streams, not the exit code.
     */
    private static ProcessRuntime answering(String expectedCommand, String out, String err) {
        return new ProcessRuntime() {
            @Override
            protected Process execCommand(String command) {
                assertEquals(expectedCommand, command);
                return new Process() {
                    public OutputStream getOutputStream() { return OutputStream.nullOutputStream(); }
                    public InputStream getInputStream() { return new ByteArrayInputStream(out.getBytes(UTF_8)); }
                    public InputStream getErrorStream() { return new ByteArrayInputStream(err.getBytes(UTF_8)); }
                    public int waitFor() { return 0; }
                    public int exitValue() { return 0; }
                    public void destroy() { }
                };
            }
        };
    }

    @Test
    void readsTheLastTokenOfTheQueryAndNothingOnError() {
        // Both the key path and the value name are quoted in the expected command.
        String command = "reg query \"HKLM\\Soft\" /v \"InstallDir\"";
        // The value line splits on whitespace into name, type and data; the expected result is its
        // last token, C:\Tools\IACD.
        String output = "\nHKEY_LOCAL_MACHINE\\Soft\n    InstallDir    REG_SZ    C:\\Tools\\IACD\n";
        assertEquals(Optional.of("C:\\Tools\\IACD"),
                new WindowsRegistry(answering(command, output, "")).readValue("HKLM\\Soft", "InstallDir"));
        // No output and only error text must give an empty Optional rather than an exception.
        assertEquals(Optional.empty(),
                new WindowsRegistry(answering(command, "", "ERROR: not found")).readValue("HKLM\\Soft", "InstallDir"));
    }

    @Test
    void execRunsACommandAndFailsPastItsTimeout() {
        // echo prints a trailing newline, so the expected "hello" shows the output is trimmed at
        // the end.
        ProcessResponse response = new ProcessRuntime().exec("echo hello", Duration.ofSeconds(10));
        assertEquals("hello", response.getOutput());
        // more output than a pipe buffer holds
        assertTrue(new ProcessRuntime().exec("seq 1 100000", Duration.ofSeconds(10)).getOutput().endsWith("\n100000"));
        // These commands are run as given, so echo, seq and sleep must be runnable on the test
        // machine. The 100 ms timeout is far shorter than the 5 s sleep, and the message reports
        // the limit in milliseconds.
        var e = assertThrows(IllegalStateException.class, () -> new ProcessRuntime().exec("sleep 5", Duration.ofMillis(100)));
        assertEquals("Command 'sleep 5' is not completed in '100' ms", e.getMessage());
    }
}
