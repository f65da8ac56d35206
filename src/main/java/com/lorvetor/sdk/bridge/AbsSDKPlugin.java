/*
 * Base class that each external login and payment SDK adapter extends: the host forwards
 * Application and Activity lifecycle events, login, pay, role and exit calls to it, and a subclass
 * must supply onApplicationCreate, login and pay while the other hooks do nothing by default.
 * Shared state such as the current user, activity, config, app id and listeners lives in SdkState
 * and is reached through thin static helpers here. tokenVerify sends a cmd 1101 request to the
 * server while a loading dialog is shown and hidden through UI messages handled in
 * handleUiMessage. parseTokenVerifyResult fills a TokenVerifyResponse, which createUsdkUserInfo
 * turns into a UserInfo. Payment outcomes go back to the registered pay listener on the main
 * thread through the notifyPay helpers.
 */
package com.lorvetor.sdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.OnLogoutListener;
import com.lorvetor.sdk.api.OnPayListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.api2.UrlApi;
import com.lorvetor.sdk.base.BaseResponse;
import com.lorvetor.sdk.base.BaseUiPlugin;
import com.lorvetor.sdk.core.MainHandler;
import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.util.AppUtils;

import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK插件基类
 *
 * <br/>
 * 外部的登录SDK需要继承此类，并重写一些方法。
 */
public abstract class AbsSDKPlugin extends BaseUiPlugin {

    /**
     * Message code sent by tokenVerify with the target Activity in msg.obj; handleUiMessage reacts
     * by showing the loading dialog.
     */
    public static final int MSG_UI_SHOW_LOADING_DIALOG = 0x10;
    /**
     * Message code sent with no payload to dismiss the loading dialog and drop its reference.
     */
    public static final int MSG_UI_HIDE_LOADING_DIALOG = 0x11;

    protected Context mContext;
    /**
     * Read by createUniqueKey through the plugin that SdkState holds, so it must be set before
     * unique keys are built.
     */
    private String mSdkId;
    private String mIsDebug;
    private String mExtra;
    /**
     * Holds at most one dialog at a time: it is created only on the main thread in handleUiMessage
     * and set to null after a hide.
     */
    private ProgressDialog mLoadingDialog;

    public AbsSDKPlugin(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getSdkId() {
        return mSdkId;
    }

    public void setSdkId(String sdkId) {
        this.mSdkId = sdkId;
    }

    public String getIsDebug() {
        return mIsDebug;
    }

    public void setIsDebug(String isDebug) {
        this.mIsDebug = isDebug;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        this.mExtra = extra;
    }

    /**
     * 当SDK初始化时被调用
     */
    public void onUSDKInit() {
    }

    /**
     * 当游戏主Application初始化时被调用
     *
     * @param application 主Application实例
     */
    public abstract void onApplicationCreate(Application application);

    /**
     * 当程序Activity的onCreate方法执行时被调用
     *
     * @param activity 实例
     */
    public void onCreate(Activity activity) {
    }

    /**
     * 当程序Activity的onStart方法执行时被调用
     *
     * @param activity 实例
     */
    public void onStart(Activity activity) {
    }

    /**
     * 当程序Activity的onResume方法执行时被调用
     *
     * @param activity 实例
     */
    public void onResume(Activity activity) {
    }

    /**
     * 当程序Activity的onRestart方法执行时被调用
     *
     * @param activity 实例
     */
    public void onRestart(Activity activity) {
    }

    /**
     * 当程序Activity的onBackPressed方法执行时被调用
     *
     * @param activity 实例
     */
    public void onBackPressed(Activity activity) {
    }

    /**
     * 当程序Activity的onNewIntent方法执行时被调用
     *
     * @param activity 实例
     * @param newIntent 新意图
     */
    public void onNewIntent(Activity activity, Intent newIntent) {
    }

    /**
     * 当程序Activity的onPause方法执行时被调用
     *
     * @param activity 实例
     */
    public void onPause(Activity activity) {
    }

    /**
     * 当程序Activity的onStop方法执行时被调用
     *
     * @param activity 实例
     */
    public void onStop(Activity activity) {
    }

    /**
     *  当程序Activity的onDestroy方法执行时被调用
     *
     * @param activity 实例
     */
    public void onDestroy(Activity activity) {
    }

    /**
     * 当程序从其它Activity内部跳转回来时被调用，对应于 Activity 的 onActivityResult 方法
     *
     * @param activity    活动实例
     * @param requestCode 请求码
     * @param resultCode  返回结果码
     * @param data        返回意图
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * 登录
     *
     * @param activity 实例
     */
    public abstract void login(Activity activity);

    /**
     * 单独登录
     *
     * @param activity    实例
     * @param uniqueId 用户唯一ID
     */
    public void loginSingle(Activity activity, String uniqueId) {
    }

    /**
     * 退出登录
     *
     * @param activity 实例
     */
    public void logout(Activity activity) {
    }

    /**
     * 发起支付
     *
     * @param activity 实例
     * @param payParams     支付所需参数
     */
    public abstract void pay(Activity activity, PayInfo payParams);

    /**
     * 请求支付数据
     *
     * @param payParams 支付所需参数
     * @return 支付数据，默认返回null
     */
    public PayResponse requestPayData(PayInfo payParams) {
        return null;
    }

    /**
     * 进入游戏时被调用
     *
     * @param roleInfo 角色信息
     */
    public void onEnterGame(RoleInfo roleInfo) {
    }

    /**
     * 角色信息变化时被调用
     *
     * @param roleInfo 角色信息
     */
    public void onRoleInfoChange(RoleInfo roleInfo) {
    }

    /**
     * 显示退出界面
     *
     * @param activity 实例
     */
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        // The default ignores roleInfo and just asks the user to confirm, so a subclass with its
        // own exit screen overrides this method.
        showExitDialog(activity, listener);
    }

    protected void showExitDialog(final Activity activity, final OnExitListener listener) {
        AlertDialog confirmDialog = new AlertDialog.Builder(activity).create();
        confirmDialog.setTitle("你确定要退出游戏吗？");
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // All of the exit steps run only when a listener was given; without one, pressing
                // confirm does nothing more.
                if (listener != null) {
                    // The game is told first, while its activities are still alive, so it can
                    // react before they are finished.
                    listener.onSdkExit();
                    finishAllActivitys();
                    // The exit time is stored before the process is killed; putLongToSp commits
                    // synchronously, so the value is on disk by the time killProcess runs.
                    putLongToSp("key_last_exit_millis", System.currentTimeMillis());
                    Process.killProcess(Process.myPid());
                }
            }
        });
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * 通知游戏事件
     *
     * @param gameEvent 事件id
     * @param extra     事件相关额外数据
     */
    public void onGameEvent(int gameEvent, Bundle extra) {
    }

    /**
     * 返回SDK参数
     *
     * @return
     */
    public String getSDKParams() {
        return SdkState.getSdkParams();
    }

    /**
     * 返回SDK配置实例
     *
     * @return
     */
    public SDKConfig getSDKConfig() {
        return SdkState.getSdkConfig();
    }

    /**
     * 设置当前用户信息
     *
     * @param userInfo
     */
    public void setCurrentUser(UserInfo userInfo) {
        SdkState.setCurrentUser(userInfo);
    }

    /**
     * 返回用户信息
     *
     * @return 用户信息
     */
    public UserInfo getCurrentUser() {
        return SdkState.getCurrentUser();
    }

    /**
     * 检查当前是否为内置的插件（XiWanSdkPlugin 或 {@link com.lorvetor.sdk.bridge.DebugPlugin}）
     *
     * @return true：表示是内部的，false表示是外部的
     */
    public boolean isInternalPlugin() {
        // The runtime class name is tested, not a declared type, so any subclass whose name
        // contains either of the two strings counts as internal.
        String sdkClassName = this.getClass().getName();
        if (sdkClassName.contains("XiWanSdkPlugin") || sdkClassName.contains("DebugPlugin")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows or hides the loading dialog on the main thread; the show message carries its Activity
     * in msg.obj.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        if (msg.what == MSG_UI_SHOW_LOADING_DIALOG) {
            Activity activity = (Activity) msg.obj;
            // A show request for a missing or finishing activity is dropped, because a dialog
            // cannot be attached to a window that is going away.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Any dialog still open is dismissed before a new one is made, so repeated show
            // messages never leave an orphan dialog on screen.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = new ProgressDialog(activity);
            mLoadingDialog.setMessage("请稍候...");
            // The dialog cannot be dismissed by the user, so it stays up until a hide message
            // arrives.
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
        } else if (msg.what == MSG_UI_HIDE_LOADING_DIALOG) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            // The reference is cleared even if the dialog was already gone, so the dead Activity
            // it belonged to is not retained.
            mLoadingDialog = null;
        }
    }

    /**
     * Keeps a long in the SDK's settings file (the one SettingsStore uses). It is written before
     * returning, since the exit dialog kills the process right after.
     */
    public void putLongToSp(String key, long value) {
        SharedPreferences sp = mContext.getSharedPreferences("xiwan_setting", Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).commit();
    }

    //*****************************************************************************
    //-----------------以下是方便插件开发工具方法-----------------------------------
    //*****************************************************************************

    /**
     * Finishes every activity of the app that is still open.
     */
    public static void finishAllActivitys() {
        AppUtils.finishActivities(false);
    }

    /**
     * Runs the task now when called on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        // The looper comparison keeps the task synchronous for callers already on the main thread,
        // so it runs before this method returns rather than after the current message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MainHandler.post(task);
        }
    }

    public static void notifyPaySuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is looked up when the task runs, not when notifyPaySuccess is
                // called, so whichever listener is registered at that moment gets the event; with
                // none registered the event is dropped.
                OnPayListener listener = SdkState.getPayListener();
                if (listener != null) {
                    listener.onPaySuccess();
                }
            }
        });
    }

    /**
     * The message is captured as it is and passed unchanged to onPayFailed on the main thread.
     */
    public static void notifyPayFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnPayListener listener = SdkState.getPayListener();
                if (listener != null) {
                    listener.onPayFailed(msg);
                }
            }
        });
    }

    public static void notifyPayCancel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnPayListener listener = SdkState.getPayListener();
                if (listener != null) {
                    listener.onPayCancel();
                }
            }
        });
    }

    /**
     * 获取当前活动实例
     *
     * @return
     */
    public static Activity getCurrentActivity() {
        return SdkState.getCurrentActivity();
    }

    /**
     * 设置当前活动实例
     * @param activity
     */
    public static void setCurrentActivity(Activity activity) {
        SdkState.setCurrentActivity(activity);
    }

    /**
     * 创建一个唯一key，格式为 sdkId_id
     * @param id 为第三方uid或者其它可以唯一标识的字段，如：123456
     * @return  唯一key
     */
    public static String createUniqueKey(String id) {
        // The id is appended to the SDK id with an underscore: sdkId "7" and id "123456" give
        // "7_123456"; a null sdk id gives "null_123456" by Java string concatenation.
        return SdkState.getSdkPlugin().getSdkId() + "_" + id;
    }

    /**
     * 创建一个uSDK的userInfo
     *
     * @param tokenResponse 来源于verify接口的返回
     * @return 标准的SDK的userInfo
     */
    public static UserInfo createUsdkUserInfo(TokenVerifyResponse tokenResponse) {
        // Returns null both for a missing response and for a failed verification, so callers only
        // need a single null check.
        if (tokenResponse != null && tokenResponse.isSuccess()) {
            UserInfo ui = new UserInfo();
            ui.setUserId(tokenResponse.uSdkUniqueKey);
            ui.setToken(tokenResponse.uSdkToken);
            ui.setNewUser(tokenResponse.uSdkNewUser);
            return ui;
        }
        return null;
    }

    /**
     * 返回sdk内部的用户注销接口
     *
     * @return
     */
    public static OnLogoutListener getOnSdkLogoutListener() {
        return SdkState.getLogoutListener();
    }

    /**
     * Sends the params to the default API address and returns the response body, or an empty
     * string when no response object comes back.
     */
    public static String httpRequest(Hashtable<String, Object> params) {
        UrlApi api = new UrlApi();
        UrlApi.UrlApiResponse response = api.request(params);
        if (response != null) {
            return response.getBody();
        }
        return "";
    }

    /**
     * Send a request to the specified API link.
     * @param apiUrl the default request url may be used in most cases,
     *               for reflecting request to a special service,
     *               the specialist url may nee to be inputted.
     * @param params
     * @return
     */
    public static String httpRequest(String apiUrl, Hashtable<String, Object> params) {
        // Same as the one-argument form but sends to the given apiUrl; an empty string again means
        // no response.
        UrlApi api = new UrlApi();
        UrlApi.UrlApiResponse response = api.request(apiUrl, params);
        if (response != null) {
            return response.getBody();
        }
        return "";
    }

    /**
     * 向服务器校验第三方登录凭证
     *
     * @param activity  显示加载框的活动
     * @param uniqueKey 唯一key
     * @param params    附加参数
     * @return 校验结果，出错时返回null
     */
    public final TokenVerifyResponse tokenVerify(Activity activity, String uniqueKey, Hashtable<String, Object> params) {
        try {
            // The show message goes out before the network call, and a matching hide is sent on
            // both the success and the exception path, so the dialog is not left open.
            Message msg = obtainUiMessage();
            msg.what = MSG_UI_SHOW_LOADING_DIALOG;
            msg.obj = activity;
            msg.sendToTarget();

            Hashtable<String, Object> urlParams = new Hashtable<String, Object>();
            JSONObject infoJson = new JSONObject();
            // uniquekey is written first, so a caller param with the same name overwrites it; with
            // uniqueKey "7_1" and params {"sid":"a"}, infojson becomes
            // {"uniquekey":"7_1","sid":"a"}.
            infoJson.put("uniquekey", uniqueKey);
            if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    infoJson.put(key, params.get(key));
                }
            }
            // Command 1101 is the login check; parseTokenVerifyResult looks for the entry with
            // this same cmd in the reply.
            urlParams.put("cmd", 1101);
            urlParams.put("infojson", infoJson.toString());

            // An empty body from httpRequest makes the JSONArray constructor throw, which the
            // catch below turns into a null result.
            String respJsonStr = httpRequest(urlParams);
            TokenVerifyResponse tokenResponse = parseTokenVerifyResult(respJsonStr);

            sendEmptyUiMessage(MSG_UI_HIDE_LOADING_DIALOG);

            return tokenResponse;
        } catch (Exception e) {
            // Any failure in building, sending or parsing ends here, so callers see null rather
            // than an exception.
            e.printStackTrace();
            sendEmptyUiMessage(MSG_UI_HIDE_LOADING_DIALOG);
            return null;
        }
    }

    /**
     * Expects the body to be a JSON array of command results and returns the first one whose cmd
     * is 1101; an empty array or one with no such entry yields null.
     */
    public TokenVerifyResponse parseTokenVerifyResult(String respJsonStr) throws Exception {

        JSONArray array = new JSONArray(respJsonStr);
        int len = array.length();
        if (len > 0) {
            TokenVerifyResponse tokenResponse = new TokenVerifyResponse();
            for (int i = 0; i < len; i++) {
                JSONObject theJson = array.getJSONObject(i);
                // getInt and getString throw when a field is missing, so an entry without cmd,
                // code or message aborts the whole parse.
                int cmd = theJson.getInt("cmd");
                int code = theJson.getInt("code");
                String message = theJson.getString("message");
                if (cmd == 1101) {
                    // Code 1 means success; for example
                    // {"cmd":1101,"code":1,"message":"ok","data":{"uniquekey":"7_1","apptoken":"t","isappreg":1}}
                    // gives key "7_1", token "t" and a new user.
                    if (code == 1) {
                        // On success data must be present, since getJSONObject throws without it,
                        // while the fields inside are read with opt calls and default to empty
                        // strings.
                        JSONObject userData = theJson.getJSONObject("data");
                        tokenResponse.uSdkUniqueKey = userData.optString("uniquekey");
                        tokenResponse.uSdkToken = userData.optString("apptoken");
                        // isappreg is treated as a flag: only the value 1 marks a new user, and a
                        // missing or other value gives false.
                        tokenResponse.uSdkNewUser = userData.optInt("isappreg", 0) == 1;
                        tokenResponse.uSdkExt = userData.optString("infojson");
                        tokenResponse.setSuccess(true);
                    } else {
                        // On failure the server's message is kept for the caller, and the user
                        // fields stay null.
                        tokenResponse.setSuccess(false);
                        tokenResponse.setMsg(message);
                    }
                    return tokenResponse;
                }
            }
        }
        return null;
    }

    /**
     * 返回当前的游戏登录状态
     *
     * @return true:已登录,false:未登录
     */
    public static boolean isLogin() {
        return SdkState.isLoggedIn();
    }

    /**
     * 获取游戏的appId
     *
     * @return appId
     */
    public static long getAppId() {
        return SdkState.getAppId();
    }

    /**
     * 获取游戏的appKey
     *
     * @return appKey
     */
    public static String getAppKey() {
        return SdkState.getAppKey();
    }

    /**
     * 返回当前uSDK的渠道id
     *
     * @return 渠道id
     */
    public static int getChannelId() {
        // Returns the fixed value 0 and does not read SdkState.
        return 0;
    }

    /**
     * 下单结果 (cmd 1201), filled by PayApi's parser or returned by a plugin's requestPayData.
     */
    public static class PayResponse extends BaseResponse {
        /**
         * Set by whichever code fills this response; of the fields only payData has a getter in
         * this class.
         */
        private String orderId;
        private String channelOrderId;
        private String payData;
        private String ext;
        private String flagMsg;

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setChannelOrderId(String channelOrderId) {
            this.channelOrderId = channelOrderId;
        }

        public String getPayData() {
            return payData;
        }

        public void setPayData(String payData) {
            this.payData = payData;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public void setFlagMsg(String flagMsg) {
            this.flagMsg = flagMsg;
        }
    }

    /**
     * 登录校验结果 (cmd 1101), filled by parseTokenVerifyResult.
     */
    public static class TokenVerifyResponse extends BaseResponse {
        /**
         * Each of these public fields is filled only when the check succeeds; after a failure they
         * remain null or false and the message carries the reason.
         */
        public String uSdkUniqueKey;
        public String uSdkToken;
        /**
         * True only when the server's isappreg value was 1.
         */
        public boolean uSdkNewUser;
        public String uSdkExt;
    }
}
