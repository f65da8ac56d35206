/*
 * Boots the SDK when the Application is created, but only in the app's own process. It stores the
 * application context and starts activity tracking. It then creates an optional proxy application
 * and an optional SDK plugin through the plugin manager, and records them, the created flag and
 * the SDK parameters in SdkState. Next it forwards lifecycle calls to the proxy and the plugin and
 * runs SdkState.initSdk. The proxy is kept in a field so later configuration changes reach it.
 */
package com.lorvetor.sdk.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.ISDKApplication;
import com.lorvetor.sdk.util.AppUtils;
import com.lorvetor.sdk.util.ContextHolder;
import com.lorvetor.sdk.util.Logger;
import com.lorvetor.sdk.plugin.PluginsManager;

/**
 * Application序时帮助类, 继承此类.
 */

public class XwApplication extends Application {

    private ISDKApplication mProxyApplication; //应用代理.

    @Override
    public void onCreate() {
        super.onCreate();
        // When AppUtils.isAppProcess reports false, setup is skipped entirely and
        // mProxyApplication stays null, so the configuration callback has nothing to forward
        // there.
        if (!AppUtils.isAppProcess(this)) {
            //不是在主进程中，不需要执行函数.
            Log.d("xwsdk", "XwApplication.onCreate->notAppProcess.");
            return;
        }

        Log.d("xwsdk", "XwApplication.onCreate");

        initXwApplication(this);
    }

    /**
     * Package-private so the same setup can run for an Application that does not extend this
     * class. A null application is rejected before any state is touched.
     */
    void initXwApplication(Application application) {
        Log.d("xwsdk", "XwApplication.initXwApplication.");
        if (application == null) {
            throw new IllegalArgumentException("app is null.");
        }

        Context appContext = application.getApplicationContext();

        //获取当前SDK的版本号, 和分包的指定版本号.
        String sdkVersionInUse = SdkState.getSdkVersionName();
        // Both versions are only logged here; a missing or unreadable version resource shows up as
        // "1.0.0".
        String sdkVersionNeeded = SdkState.getVersionNameFromRaw(appContext);
        Log.d("xwsdk", "--当前的usdkVer=" + sdkVersionInUse + ", cp对接时的usdkVer=" + sdkVersionNeeded);

        //保存上下文.
        ContextHolder.init(appContext);
        AppUtils.followActivities(application);

        //代理Application实现.
        mProxyApplication = PluginsManager.createProxyApplicationPlugin(appContext);
        //SDK特殊处理.
        AbsSDKPlugin sdkPlugin = PluginsManager.createSdkPlugin(appContext);

        // initSdk throws IllegalArgumentException unless this flag is already true, so it must be
        // set before the call below.
        SdkState.setApplicationCreated(true); //标志XwApplication或者XwSDK.onApplicationCreate已经调用.
        SdkState.setAppContext(appContext);
        SdkState.setSdkPlugin(sdkPlugin);

        //读取sdk参数.
        String sdkParams = PluginsManager.readSdkParams(appContext);
        SdkState.setSdkParams(sdkParams);

        // Each plugin is optional and a null one is simply skipped. The proxy receives attach and
        // then create, the same order the Application lifecycle uses.
        if (mProxyApplication != null) {
            //代理Application执行.
            mProxyApplication.onProxyAttachBaseContext(application);
            mProxyApplication.onProxyCreate();
        }

        if (sdkPlugin != null) {
            sdkPlugin.onApplicationCreate(application);
        }

        // A false result, meaning no SDK plugin, is only logged, and push messages are still
        // requested. Configuration errors instead throw out of initSdk and abort the rest of this
        // method.
        boolean initRet = SdkState.initSdk();
        if (initRet) {
            Logger.log("XwSDK.initXwApplication->sdk初始化成功.");
        } else {
            Logger.log("XwSDK.initXwApplication->sdk初始化失败.");
        }

        AppUtils.requestPushMessages();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same process guard as in onCreate; without it the call would reach a proxy that was
        // never created.
        if (!AppUtils.isAppProcess(this)) {
            //不是在主进程中，不需要执行函数.
            Log.d("xwsdk", "XwApplication.onConfigurationChanged->notAppProcess.");
            return;
        }

        Log.d("xwsdk", "XwApplication.onConfigurationChanged");
        if (mProxyApplication != null) {
            mProxyApplication.onProxyConfigurationChanged(newConfig);
        }
    }

}
