/*
 * Mutable bean naming an input data file and whether to process all of it; the path starts null
 * and the flag false.
 */
package com.dorsadex.studio.bot.model;

public class InputDataSettings {

    private String inputDataFilePath;
    private boolean processAll;

    public String getInputDataFilePath() {
        return inputDataFilePath;
    }

    public void setInputDataFilePath(String inputDataFilePath) {
        this.inputDataFilePath = inputDataFilePath;
    }

    public boolean isProcessAll() {
        return processAll;
    }

    public void setProcessAll(boolean processAll) {
        this.processAll = processAll;
    }
}
