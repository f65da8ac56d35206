package com.lorvetor.sdk.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class MainHandler {
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
