package com.lorvetor.sdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the packaged config texts: assets (the xw_*.cfg files) and raw resources.
 */
public class ConfigReader {

    /**
     * @return the asset's text, or "" when the package has no such asset
     */
    public static String readConfig(Context context, String name) {
        try {
            return readStream(context.getAssets().open(name));
        } catch (IOException e) {
            return "";
        }
    }

    public static String readRaw(Context context, int resId) throws IOException {
        return readStream(context.getResources().openRawResource(resId));
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = input.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
