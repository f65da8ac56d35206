package com.lorvetor.sdk.bridge;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 代理Application: a channel package names its implementation in xw_application_plugin.cfg.
 */
public interface ISDKApplication {
    /**
     * @param pluginConfig the whole text of xw_application_plugin.cfg
     */
    void onApplicationPluginCreate(String pluginConfig);

    void onProxyAttachBaseContext(Context base);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);
}
