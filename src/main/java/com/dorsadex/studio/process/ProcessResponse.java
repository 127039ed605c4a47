/*
 * Holds a command's captured standard output and error text, and counts the command as successful
 * exactly when the error text is empty. The factories build a pure success or a pure error, and
 * read drains a stream into trimmed UTF-8 text.
 */
package com.dorsadex.studio.process;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class ProcessResponse {

    private final String output;
    private final String error;
    private final boolean success;

    ProcessResponse(String output, String error) {
        this.output = output;
        this.error = error;
        // The exit code plays no part: any error text, even a warning, marks failure. error must
        // not be null.
        this.success = error.isEmpty();
    }

    public String getOutput() {
        return this.output;
    }

    public String getError() {
        return this.error;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public static ProcessResponse error(String errorMsg) {
        return new ProcessResponse("", errorMsg);
    }

    public static ProcessResponse success(String msg) {
        return new ProcessResponse(msg, "");
    }

    /**
     * Blocks until the stream ends. Trimming makes whitespace-only error text count as success.
     */
    static String read(InputStream inputStream) throws IOException {
        return IOUtils.toString(inputStream, StandardCharsets.UTF_8).trim();
    }

}
