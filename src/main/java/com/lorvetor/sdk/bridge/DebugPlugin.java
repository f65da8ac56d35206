/*
 * Logs in and pays without a channel SDK. login uses the stored device uuid and loginSingle uses
 * an id the game gives. Both verify the id on a worker thread and report on the main thread
 * through the listener kept in SdkState. pay opens InnerPayActivity with the PayInfo that
 * PayManager has already given serverPayData.
 */
package com.lorvetor.sdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lorvetor.sdk.api.OnLoginListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.dialog.InnerPayActivity;
import com.lorvetor.sdk.storage.ConfigStore;
import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 调试插件, used when no xw_sdk_plugin.cfg is packaged. It logs in against the SDK's own backend
 * with the device uuid (or the game's uid) and pays with platform coins on InnerPayActivity.
 */
public class DebugPlugin extends AbsSDKPlugin {

    public DebugPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        Logger.log("DebugPlugin.onApplicationCreate");
    }

    @Override
    public void login(Activity activity) {
        verifyAndLogin(activity, ConfigStore.getInstance().getUuid());
    }

    @Override
    public void loginSingle(Activity activity, String uniqueId) {
        verifyAndLogin(activity, uniqueId);
    }

    /**
     * The token check is network work, so it runs on a new thread. The result is handed back on
     * the UI thread because listeners touch the game's UI.
     */
    private void verifyAndLogin(final Activity activity, final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String uniqueKey = createUniqueKey(id);
                final TokenVerifyResponse response = tokenVerify(activity, uniqueKey, null);
                // A null user means the verification failed. The fields below are filled only for
                // a real user.
                final UserInfo userInfo = createUsdkUserInfo(response);
                if (userInfo != null) {
                    userInfo.setUserName(uniqueKey);
                    userInfo.setTokenInner(response.uSdkToken);
                    // The balance comes from the reply's extra JSON; see coinsOf.
                    userInfo.setCoinNum(coinsOf(response.uSdkExt));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OnLoginListener listener = SdkState.getLoginListener();
                        if (userInfo != null) {
                            // The current user is stored before the listener runs, so the listener
                            // can already read it from SdkState; the example reads the coin
                            // balance that way.
                            setCurrentUser(userInfo);
                            listener.onLoginSuccess(userInfo);
                        } else {
                            // A reply with a message passes that message on. When there is no
                            // reply at all, the network message is used.
                            listener.onLoginFailed(response != null ? response.getMsg() : "登录失败，请检查网络.");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The platform coin balance that the backend puts in the reply's infojson; 0 without one.
     */
    private static int coinsOf(String infoJson) {
        // For example, {"coin":50} gives 50, and JSON without "coin" gives 0 through optInt. Null
        // or text that is not JSON throws, which is caught here and gives 0.
        try {
            return new JSONObject(infoJson).optInt("coin");
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void pay(Activity activity, PayInfo payParams) {
        // payParams carries the whole PayInfo as a Serializable extra to the pay screen.
        Intent intent = new Intent(activity, InnerPayActivity.class);
        intent.putExtra("payParams", payParams);
        activity.startActivity(intent);
    }
}
