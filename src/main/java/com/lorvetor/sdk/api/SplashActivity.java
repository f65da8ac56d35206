/*
 * Asks the plugin manager for a splash plugin and hands this Activity to it to show the splash;
 * with no plugin it finishes at once.
 */
package com.lorvetor.sdk.api;

import android.app.Activity;
import android.os.Bundle;

import com.lorvetor.sdk.bridge.AbsSplashPlugin;
import com.lorvetor.sdk.plugin.PluginsManager;

/**
 * 闪屏Activity.
 */
public class SplashActivity extends Activity {

    private AbsSplashPlugin mSplashPlugin; //具体的闪屏实例.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSplashPlugin = PluginsManager.createSplashPlugin(getApplicationContext());

        // super.onCreate must still run before finishing, because Android rejects an Activity
        // whose onCreate skips it.
        if (mSplashPlugin == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);

        mSplashPlugin.showSplash(this);
    }

}
