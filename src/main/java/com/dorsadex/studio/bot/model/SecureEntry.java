/*
 * Immutable triple set once in the constructor. Callers store it in SecureProviderSettings under a
 * map key; the example uses the alias as that key.
 */
package com.dorsadex.studio.bot.model;

public class SecureEntry {

    private final String alias;
    private final String key;
    private final String value;

    public SecureEntry(String alias, String key, String value) {
        this.alias = alias;
        this.key = key;
        this.value = value;
    }

    public String getAlias() {
        return alias;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
