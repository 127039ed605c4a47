/*
 * Before each launch it calls cleanup on the inherited wrapper and then runs the parent's
 * registration of secure entries, so within this method cleanup always comes before registration.
 */
package com.dorsadex.studio.secure.processor;

import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.studio.bot.model.LaunchSettings;

public class LocalSecureStorePreProcessor extends SecureStorePreProcessor {

    public LocalSecureStorePreProcessor(ISecretManagementService secretService,
                                        String defaultSafe) {
        super(secretService, defaultSafe);
    }

    @Override
    public void execute(LaunchSettings settings) {
        secretManagementServiceWrapper.cleanup();
        super.execute(settings);
    }
}
