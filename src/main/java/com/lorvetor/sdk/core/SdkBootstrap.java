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
        if (TextUtils.isEmpty(store.getUuid())) {
            store.setUuid(UUID.randomUUID().toString());
        }
        Logger.log("--uuid=" + store.getUuid());
    }
}
