package com.lorvetor.sdk.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Gives a plugin a Handler on the main thread: messages sent from any thread reach
 * handleUiMessage there.
 */
public abstract class BaseUiPlugin {
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };

    protected Message obtainUiMessage() {
        return uiHandler.obtainMessage();
    }

    protected void sendEmptyUiMessage(int what) {
        uiHandler.sendEmptyMessage(what);
    }

    protected abstract void handleUiMessage(Message msg);
}
