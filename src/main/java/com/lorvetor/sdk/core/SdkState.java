/*
 * Process-wide static store for SDK runtime state: context, plugin, parameters, logged-in user,
 * current activity, listeners and the configuration read from manifest metadata. The application
 * setup fills it in order and then calls initSdk. initSdk requires the created flag, builds the
 * configuration, resolves the channel and calls the plugin's init hook. Many getters return
 * defaults while configuration or user are unset.
 */
package com.lorvetor.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorvetor.sdk.api.OnLoginListener;
import com.lorvetor.sdk.api.OnLogoutListener;
import com.lorvetor.sdk.api.OnPayListener;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.DebugPlugin;
import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.bridge.UserInfo;
import com.lorvetor.sdk.util.AppUtils;
import com.lorvetor.sdk.util.ConfigReader;
import com.lorvetor.sdk.util.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * SDK运行状态.
 */
public class SdkState {

    private static Context appContext;
    private static SDKConfig sdkConfig; //sdk基本配置，从AndroidManifest.xml中读取.
    private static boolean appCreated; //XwApplication或者XwSDK.onApplicationCreate是否已经调用.
    private static AbsSDKPlugin sdkPlugin; //sdk插件实例.
    private static String sdkParams; //sdk参数.
    private static UserInfo currentUser; //当前用户信息.
    private static WeakReference<Activity> activityRef; //当前页面.
    private static OnLoginListener loginListener;
    private static OnLogoutListener logoutListener;
    private static OnPayListener payListener;
    private static Activity gameMainActivity; //游戏内主Activity.
    /**
     * Set only by initSdk: true after the plugin's init hook returns, false when there is no
     * plugin.
     */
    private static boolean sdkInited; //sdk是否初始化完毕.

    /**
     * Hard-coded code 127 pairs with the name "1.2.7" below.
     */
    public static int getSdkVersionCode() {
        return 127;
    }

    public static String getSdkVersionName() {
        return "1.2.7";
    }

    /**
     * Looks up a raw resource named xiwan_version by name, parses it as JSON and returns its
     * versionname. Any exception (missing resource, unreadable text, bad JSON) gives "1.0.0", and
     * so does a missing key.
     */
    public static String getVersionNameFromRaw(Context context) {
        try {
            int verId = context.getResources().getIdentifier("xiwan_version", "raw", context.getPackageName());
            String verText = ConfigReader.readRaw(context, verId);
            JSONObject json = new JSONObject(verText);
            return json.optString("versionname", "1.0.0");
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    /**
     * Same lookup as above, but reads versioncode and falls back to 106.
     */
    public static int getVersionCodeFromRaw(Context context) {
        try {
            int verId = context.getResources().getIdentifier("xiwan_version", "raw", context.getPackageName());
            String verText = ConfigReader.readRaw(context, verId);
            JSONObject json = new JSONObject(verText);
            return json.optInt("versioncode", 106);
        } catch (Exception e) {
            e.printStackTrace();
            return 106;
        }
    }

    public static void setApplicationCreated(boolean val) {
        appCreated = val;
    }

    public static boolean isApplicationCreated() {
        return appCreated;
    }

    public static void setSdkPlugin(AbsSDKPlugin plugin) {
        sdkPlugin = plugin;
    }

    public static AbsSDKPlugin getSdkPlugin() {
        return sdkPlugin;
    }

    public static String getSdkParams() {
        return sdkParams;
    }

    public static void setSdkParams(String params) {
        sdkParams = params;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    /**
     * Returns null if no activity was ever set or if the referenced one has been garbage
     * collected.
     */
    public static Activity getCurrentActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Clears the old reference before wrapping the new one; passing null leaves a reference whose
     * get is null.
     */
    public static void setCurrentActivity(Activity activity) {
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = new WeakReference<>(activity);
    }

    public static Activity getGameMainActivity() {
        return gameMainActivity;
    }

    public static void setGameMainActivity(Activity mainActivity) {
        gameMainActivity = mainActivity;
    }

    /**
     * Login state is just a non-null user, so setCurrentUser(null) counts as logged out.
     */
    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SDKConfig getSdkConfig() {
        return sdkConfig;
    }

    public static OnLoginListener getLoginListener() {
        return loginListener;
    }

    public static void setLoginListener(OnLoginListener loginListener) {
        SdkState.loginListener = loginListener;
    }

    public static OnPayListener getPayListener() {
        return payListener;
    }

    public static void setPayListener(OnPayListener payListener) {
        SdkState.payListener = payListener;
    }

    public static void setLogoutListener(OnLogoutListener logoutListener) {
        SdkState.logoutListener = logoutListener;
    }

    public static OnLogoutListener getLogoutListener() {
        return logoutListener;
    }

    /**
     * Throws on setup-order or metadata errors; returns false only when no SDK plugin was
     * registered.
     */
    public static boolean initSdk() {
        if (!isApplicationCreated()) {
            throw new IllegalArgumentException("XwApplication没有实例化. 请继承XwApplication，或者在游戏方的Application的onCreate里调用XwSDK.onApplicationCreate函数");
        }

        try {
            // Bundle.getInt yields 0 for an absent key, so a missing appid or orientation does not
            // fail here. Absent metadata as a whole throws and is reported below.
            ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            long appid = appInfo.metaData.getInt("xiwan_appid");
            String appkey = appInfo.metaData.getString("xiwan_appkey");
            int orientation = appInfo.metaData.getInt("xiwan_orientation");
            String extra = appInfo.metaData.getString("xiwan_extra");

            sdkConfig = new SDKConfig();
            sdkConfig.setAppId(appid);
            sdkConfig.setAppKey(appkey);
            // Any non-zero value maps to 1, for example 2 becomes 1, while a missing key gives 0.
            sdkConfig.setOrientation(orientation == 0 ? 0 : 1);
            sdkConfig.setExtra(extra);

        } catch (Exception e) {
            // Every failure while reading metadata is rethrown as IllegalArgumentException, and
            // sdkInited keeps its previous value.
            e.printStackTrace();
            throw new IllegalArgumentException("sdk初始化失败，请检查参数是否配置正确.");
        }

        SdkBootstrap.prepare();
        String channelId = AppUtils.getChannelId();
        // TextUtils.isEmpty treats null as empty, so both a null and an empty channel id become
        // "10000".
        if (TextUtils.isEmpty(channelId)) {
            channelId = "10000";
        }
        sdkConfig.setChannelId(channelId);

        Logger.log("--appid=" + sdkConfig.getAppId());
        Logger.log("--appkey=" + sdkConfig.getAppKey());
        Logger.log("--channelid=" + sdkConfig.getChannelId());
        Logger.log("--orientation=" + sdkConfig.getOrientation());
        Logger.log("--extra=" + sdkConfig.getExtra());

        // Without a plugin the configuration is still built and kept, so the config getters work,
        // but the init hook is not called.
        if (sdkPlugin == null) {
            Logger.log("--sdkPlugin is null.");
            sdkInited = false;
            return false;
        }

        Logger.log("--sdkPlugin=" + sdkPlugin.getClass().getName());
        Logger.log("--sdkId=" + sdkPlugin.getSdkId());
        Logger.log("--sdkParams=" + sdkPlugin.getSDKParams());

        // The report call with code 1 runs only when AppUtils.shouldReport agrees, and it happens
        // before the plugin's init hook.
        boolean needReport = AppUtils.shouldReport(appContext);
        if (needReport) {
            AppUtils.report(appContext, 1);
        }

        // If the hook throws, the exception propagates and sdkInited is not set to true.
        sdkPlugin.onUSDKInit();
        sdkInited = true;

        return true;
    }

    public static boolean isSdkInited() {
        return sdkInited;
    }

    /**
     * Returns 0 before initSdk has built the configuration.
     */
    public static long getAppId() {
        if (sdkConfig != null) {
            return sdkConfig.getAppId();
        }
        return 0;
    }

    public static String getAppKey() {
        if (sdkConfig != null) {
            return sdkConfig.getAppKey();
        }
        return "";
    }

    public static String getChannelId() {
        if (sdkConfig != null) {
            return sdkConfig.getChannelId();
        }
        return "";
    }

    /**
     * Defaults to 1 before init, whereas after init a missing orientation entry reads as 0.
     */
    public static int getOrientation() {
        if (sdkConfig != null) {
            return sdkConfig.getOrientation();
        }
        return 1;
    }

    public static boolean isDebugMode() {
        // Debug mode means only that the plugin is a DebugPlugin.
        return sdkPlugin instanceof DebugPlugin;
    }

    /**
     * The user getters below return an empty string, or false for isNewUser, while no user is
     * logged in.
     */
    public static String getUserId() {
        if (currentUser != null) {
            return currentUser.getUserId();
        }
        return "";
    }

    public static String getUserName() {
        if (currentUser != null) {
            return currentUser.getUserName();
        }
        return "";
    }

    /**
     * The token comes from getTokenInner on the stored user.
     */
    public static String getToken() {
        if (currentUser != null) {
            return currentUser.getTokenInner();
        }
        return "";
    }

    /**
     * The account type reported with the user: the current plugin's sdk id.
     */
    public static String getAccountType() {
        if (sdkPlugin != null) {
            return sdkPlugin.getSdkId();
        }
        return "";
    }

    public static boolean isNewUser() {
        if (currentUser != null) {
            return currentUser.isNewUser();
        }
        return false;
    }

}
