package com.dorsadex.studio.launch.processor;

import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.datastore.helper.DataStoreCsvFilesUpdater;
import com.dorsadex.studio.launch.client.LaunchResult;

/**
 * Writes the datastore's tables back to the working copy's CSV files, whatever the result.
 */
public class DatastorePostProcessor implements LaunchPostProcessor {

    private final DataStoreCsvFilesUpdater filesUpdater;

    public DatastorePostProcessor(DataStoreCsvFilesUpdater filesUpdater) {
        this.filesUpdater = filesUpdater;
    }

    @Override
    public void execute(LaunchSettings settings, LaunchResult result) {
        filesUpdater.update();
    }
}
