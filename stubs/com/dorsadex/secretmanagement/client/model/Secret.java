// Stands in for the secret-management library's secret: an alias naming a key and its value.
package com.dorsadex.secretmanagement.client.model;

public class Secret {

    private final String alias;
    private final String key;
    private final String value;

    public Secret(String alias, String key, String value) {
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
