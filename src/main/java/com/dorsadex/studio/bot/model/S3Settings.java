/*
 * Mutable bean of an endpoint URL, an access key and a secret key, all null until set. Jackson
 * writes its getters with the rest of the launch settings, so whatever is set here goes into the
 * task message.
 */
package com.dorsadex.studio.bot.model;

public class S3Settings {

    private String endpointUrl;
    private String accessKey;
    private String secretKey;

    public String getEndpointUrl() {
        return endpointUrl;
    }

    public void setEndpointUrl(String endpointUrl) {
        this.endpointUrl = endpointUrl;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
