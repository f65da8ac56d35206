package com.lorvetor.sdk.core;

import android.os.Environment;

import java.io.File;

/**
 * The SDK's folder on external storage, shared by the games on the device that use the SDK.
 */
public class SdkPaths {
    public static final String sdkDir = new File(Environment.getExternalStorageDirectory(), "xwsdk").getPath();
    public static final String configFilePath = new File(sdkDir, "config.properties").getPath();
    public static final String uuidFilePath = new File(sdkDir, "uuid.properties").getPath();
}
