/*
 * Holds a launch's secure entries in one final map that callers fill in place.
 */
package com.dorsadex.studio.bot.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class SecureProviderSettings {

    /**
     * Secure entries of the launch by alias.
     */
    private final Map<String, SecureEntry> secureEntries = new LinkedHashMap<>();

    /**
     * LinkedHashMap keeps insertion order, and putting an existing key replaces that entry.
     */
    public Map<String, SecureEntry> getSecureEntries() {
        return secureEntries;
    }
}
