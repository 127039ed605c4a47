// Stands in for the secret-management library's page of secrets.
package com.dorsadex.secretmanagement.client.model;

import java.util.List;

public class SecretPagination {

    private final int offset;
    private final int pageSize;
    private final int size;
    private final List<Secret> secrets;

    private SecretPagination(int offset, int pageSize, int size, List<Secret> secrets) {
        this.offset = offset;
        this.pageSize = pageSize;
        this.size = size;
        this.secrets = secrets;
    }

    public static SecretPagination create(int offset, int pageSize, int size, List<Secret> secrets) {
        return new SecretPagination(offset, pageSize, size, secrets);
    }

    public List<Secret> getSecrets() {
        return secrets;
    }
}
