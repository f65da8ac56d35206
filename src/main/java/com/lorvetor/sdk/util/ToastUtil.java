/*
 * Posts a short toast with the SDK's application context through AbsSDKPlugin.runOnUiThread, so
 * callers on any thread can use it.
 */
package com.lorvetor.sdk.util;

import android.content.Context;
import android.widget.Toast;

import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.core.SdkState;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtil {
    public static void show(final String msg) {
        final Context context = SdkState.getAppContext();
        // With no app context yet, no toast can be built, so the message is only logged.
        if (context == null) {
            Logger.log("ToastUtil.show->" + msg);
            return;
        }
        AbsSDKPlugin.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
