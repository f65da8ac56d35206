package com.lorvetor.sdk.core;

import android.text.TextUtils;

import com.lorvetor.sdk.storage.ConfigStore;
import com.lorvetor.sdk.util.Logger;

import java.io.File;
import java.util.UUID;

/**
 * Prepares the SDK's files at start: its folder and, the first time, the device uuid.
 */
public class SdkBootstrap {
    public static void prepare() {
        File dir = new File(SdkPaths.sdkDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.log("SdkBootstrap.prepare->cannot create " + dir);
        }
        ConfigStore store = ConfigStore.getInstance();
        String uuid = store.getUuid();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            store.setUuid(uuid);
        }
        Logger.log("--uuid=" + uuid);
    }
}
