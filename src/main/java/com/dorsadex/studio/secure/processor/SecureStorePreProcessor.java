/*
 * Launch pre-processor that passes the secure entries of a LaunchSettings to a
 * SecretManagementServiceWrapper, which it builds from the given secret service and default safe
 * name.
 */
package com.dorsadex.studio.secure.processor;

import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.bot.model.SecureProviderSettings;
import com.dorsadex.studio.launch.processor.LaunchPreProcessor;
import com.dorsadex.studio.secure.SecretManagementServiceWrapper;

import java.util.Map;
import java.util.Optional;

public class SecureStorePreProcessor implements LaunchPreProcessor {

    /**
     * Created once in the constructor and kept for the processor's lifetime; protected so a
     * subclass can act on the same wrapper around registration.
     */
    protected SecretManagementServiceWrapper secretManagementServiceWrapper;

    public SecureStorePreProcessor(ISecretManagementService secretService,
                                   String defaultSafe) {
        this.secretManagementServiceWrapper = new SecretManagementServiceWrapper(secretService, defaultSafe);
    }

    @Override
    public void execute(LaunchSettings settings) {
        // A null provider-settings object or a null entry map skips registration without error,
        // only the map's values are passed with keys dropped, and a null settings argument fails.
        Optional.ofNullable(settings.getSecureProviderSettings())
                .map(SecureProviderSettings::getSecureEntries)
                .map(Map::values)
                .ifPresent(secretManagementServiceWrapper::addSecureEntities);
    }
}
