/*
 * Lazily created singleton giving key/value access to the config file at SdkPaths.configFilePath,
 * plus a UUID kept in a separate file. If loading fails, put does nothing, get returns null and
 * has returns false.
 */
package com.lorvetor.sdk.storage;

import com.lorvetor.sdk.core.SdkPaths;
import com.lorvetor.sdk.util.ConfigFile;

import java.io.File;

public class ConfigStore {

	private static ConfigStore instance = null;
	/**
	 * Static and loaded only once, on the first getInstance call.
	 */
	private static ConfigFile configFile = null;

	public static synchronized ConfigStore getInstance() {
		if (instance == null) {
			try {
				configFile = ConfigFile.load(new File(SdkPaths.configFilePath));
			} catch (Exception e) {
				// configFile stays null when the file cannot be loaded
			}
			instance = new ConfigStore();
		}
		return instance;
	}

	public void put(String key, String value) {
		if (configFile != null) {
			configFile.put(key, value);
		}
	}

	public String get(String key) {
		if (configFile != null) {
			return configFile.get(key);
		}
		return null;
	}

	public boolean has(String key) {
		if (configFile != null) {
			return configFile.contains(key);
		}
		return false;
	}

	public String getUuid() {
		// The UUID file is reloaded on every call and not cached. Unlike in getInstance, a failure
		// in load here propagates to the caller.
		ConfigFile configFile = ConfigFile.load(new File(SdkPaths.uuidFilePath));
		String uuid = configFile.get("key_uuid");
		return uuid == null ? "" : uuid;
	}

	public void setUuid(String uuid) {
		ConfigFile configFile = ConfigFile.load(new File(SdkPaths.uuidFilePath));
		configFile.put("key_uuid", uuid);
	}

}
