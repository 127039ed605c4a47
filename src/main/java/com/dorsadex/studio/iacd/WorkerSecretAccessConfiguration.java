/*
 * Reads the vault connection settings once, when constructed, from the worker property source and
 * exposes them: the URI, the AppRole role and secret ids, and the connection and read timeouts.
 * isConfigured needs all three strings to be present. Each timeout falls back to 30000
 * milliseconds when its key is absent.
 */
package com.dorsadex.studio.iacd;

import java.util.Optional;

public class WorkerSecretAccessConfiguration {

	public final static String SECRET_VAULT_URI_KEY = "wf.sms.vault.uri";
	public final static String ROLE_ID_KEY = "wf.sms.vault.auth.approle.roleid";
	public final static String SECRET_ID_KEY = "wf.sms.vault.auth.approle.secretid";
	public final static String SECRET_CONNECTION_TIMEOUT_KEY = "wf.sms.vault.timeout.connection.milliseconds";
	public final static String SECRET_READ_TIMEOUT_KEY = "wf.sms.vault.timeout.read.milliseconds";

	private final String secretVaultUri;
	private final String roleId;
	private final String secretId;
	private final int secretConnectionTimeout;
	private final int secretReadTimeout;

	public WorkerSecretAccessConfiguration(WorkerResourcePropertySource workerResourcePropertySource) {
		secretVaultUri = readStringProperty(workerResourcePropertySource, SECRET_VAULT_URI_KEY);
		roleId = readStringProperty(workerResourcePropertySource, ROLE_ID_KEY);
		secretId = readStringProperty(workerResourcePropertySource, SECRET_ID_KEY);
		// Values come through WorkerResourcePropertySource.getProperty, so non-numeric timeout
		// text makes this constructor throw NumberFormatException.
		secretConnectionTimeout = readIntegerProperty(workerResourcePropertySource, SECRET_CONNECTION_TIMEOUT_KEY, 30000);
		secretReadTimeout = readIntegerProperty(workerResourcePropertySource, SECRET_READ_TIMEOUT_KEY, 30000);
	}

	public boolean isConfigured() {
		// Only presence is checked, so empty strings still count as configured.
		return secretVaultUri != null && roleId != null && secretId != null;
	}

	public String getSecretVaultUri() {
		return secretVaultUri;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getSecretId() {
		return secretId;
	}

	public int getSecretConnectionTimeout() {
		return secretConnectionTimeout;
	}

	public int getSecretReadTimeout() {
		return secretReadTimeout;
	}

	private String readStringProperty(WorkerResourcePropertySource workerResourcePropertySource, String key) {
		// A missing key stays null rather than becoming an empty string, and isConfigured relies
		// on that.
		return Optional.ofNullable(workerResourcePropertySource.getProperty(key))
				.map(Object::toString)
				.orElse(null);
	}

	/**
	 * Example: a stored "5000" yields 5000, and an absent key yields defaultValue.
	 */
	private int readIntegerProperty(WorkerResourcePropertySource workerResourcePropertySource, String key, int defaultValue) {
		return Optional.ofNullable(workerResourcePropertySource.getProperty(key))
				.map(Object::toString)
				.map(Integer::parseInt)
				.orElse(defaultValue);
	}
}
