package com.lorvetor.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes text for the backend: Base64 of its UTF-8 bytes.
 */
public class TextCodec {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
