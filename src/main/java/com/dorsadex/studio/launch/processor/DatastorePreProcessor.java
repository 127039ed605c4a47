package com.dorsadex.studio.launch.processor;

import com.dorsadex.studio.bot.model.DataStoreSettings;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.datastore.helper.DataStoreCsvFilesUpdater;
import com.dorsadex.studio.datastore.helper.DataStoreWorkingCopyCreator;
import com.dorsadex.studio.datastore.helper.DataStoresTableCreator;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * When the settings name a datastore folder, fills the local datastore from a working copy of its
 * CSV files and points the settings at that copy, so the bot task never changes the originals.
 */
public class DatastorePreProcessor implements LaunchPreProcessor {

    private final DataStoresTableCreator tableCreator;
    private final DataStoreCsvFilesUpdater filesUpdater;
    private final DataStoreWorkingCopyCreator workingCopyCreator;

    public DatastorePreProcessor(DataStoresTableCreator tableCreator,
                                 DataStoreCsvFilesUpdater filesUpdater,
                                 DataStoreWorkingCopyCreator workingCopyCreator) {
        this.tableCreator = tableCreator;
        this.filesUpdater = filesUpdater;
        this.workingCopyCreator = workingCopyCreator;
    }

    @Override
    public void execute(LaunchSettings settings) {
        DataStoreSettings dataStoreSettings = settings.getDataStoreSettings();
        if (StringUtils.isEmpty(dataStoreSettings.getLocation())) {
            return;
        }
        // The project folder is where InternalSettingsFactory puts the output.
        File projectFolder = new File(settings.getBotTaskDataSettings().getOutputDataFolder());
        File workingCopy = workingCopyCreator.create(projectFolder, new File(dataStoreSettings.getLocation()));
        tableCreator.create(workingCopy);
        filesUpdater.watch(workingCopy);
        dataStoreSettings.setLocation(workingCopy.getAbsolutePath());
    }
}
