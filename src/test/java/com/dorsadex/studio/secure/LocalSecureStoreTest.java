/*
 * Checks that LocalSecureStorePreProcessor writes a launch's secure entries into the file-based
 * store, replacing what the safe held before. Each step opens its own Spring context over the same
 * temp folder, so only what reached the files carries over between steps.
 */
package com.dorsadex.studio.secure;

import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.bot.model.SecureEntry;
import com.dorsadex.studio.secure.processor.LocalSecureStorePreProcessor;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.MapPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LocalSecureStoreTest {

    /**
     * Added first so these properties override any other source. They select the local store,
     * point it at the temp folder and set the mount property to "safe", the safe name the
     * assertions use. PropertySourcesPlaceholderConfigurer lets ${...} placeholders resolve
     * against them.
     */
    private static AnnotationConfigApplicationContext context(Path folder) {
        var context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("host", Map.of(
                "secure.storage.type", "local", "wf.sms.local.file.path", folder.toString(), "wf.sms.vault.client.path.mount", "safe")));
        context.register(SecureStorageConfiguration.class, PropertySourcesPlaceholderConfigurer.class);
        context.refresh();
        return context;
    }

    @Test
    void launchEntriesReplaceTheSafeInTheLocalStore(@TempDir Path folder) throws Exception {
        try (var context = context(folder)) {
            // Seeds an unrelated alias; the context is closed before the processor runs in a new
            // one.
            context.getBean(ISecretManagementService.class).addSecret("safe", new Secret("old", "k", "v"));
        }
        var settings = new LaunchSettings();
        // The expected alias order db, api matches insertion order, so the test also relies on the
        // entries map keeping that order.
        settings.getSecureProviderSettings().getSecureEntries().put("db", new SecureEntry("db", "user", "pw"));
        settings.getSecureProviderSettings().getSecureEntries().put("api", new SecureEntry("api", "token", "t"));
        try (var context = context(folder)) {
            context.getBean(LocalSecureStorePreProcessor.class).execute(settings);
        }
        try (var context = context(folder)) {
            // "old" must be gone, so the processor replaces the safe's contents instead of adding
            // to them.
            assertEquals(List.of("db", "api"), context.getBean(ISecretManagementService.class).getSecretAliases("safe"));
        }
    }
}
