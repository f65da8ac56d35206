/*
 * Exposes the game-facing SDK calls as static methods that check the caller and the SDK state,
 * then pass the work to the channel plugin held in SdkState. Most calls return quietly outside the
 * app process, show a toast or log when the SDK is not initialised, and throw on bad arguments.
 * The real work is then posted to MainHandler. Login, pay and lifecycle calls store the current
 * activity and listener in SdkState before calling the plugin or PayManager, which read them back
 * from there. onApplicationCreate must run first, and pay, onEnterGame and onRoleInfoChange stop
 * with a toast until isLogin() is true.
 */
package com.lorvetor.sdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.reyun.sdk.ReYunGame;
import com.lorvetor.sdk.core.MainHandler;
import com.lorvetor.sdk.core.PayManager;
import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.util.AppUtils;
import com.lorvetor.sdk.util.Logger;
import com.lorvetor.sdk.util.ReportUtils;
import com.lorvetor.sdk.util.ToastUtil;
import com.lorvetor.sdk.permission.OnPermissionListener;
import com.lorvetor.sdk.permission.PermissionActivity;

/**
 *
 * SDK对外提供的接口类，游戏所有接口均通过此类中的静态方法实现，使用方法：
 * 1，在应用入口Application类创建时，调用{@link XwSDK#onApplicationCreate(Application)} 方法初始化SDK；
 * 2，在游戏登录界面调用{@link XwSDK#setOnSdkLogoutListener(OnLogoutListener)} 监听sdk注销的结果回调；
 * 3，在游戏登录界面调用{@link XwSDK#login(Activity, OnLoginListener)} 方法；
 * 4，当SDK返回登录成功时候进入游戏；
 * 5，调用{@link XwSDK#pay} 方法付费；
 * 6，游戏关闭或者退出登录调用{@link XwSDK#logout} 方法；
 *
 */
public class XwSDK {
  /**
   * 获取sdk版本编号
   * @return sdk版本编号
   */
  public static int getSDKVersionCode() {
    return SdkState.getSdkVersionCode();
  }

  /**
   * 通过本方法获取sdk版本名称
   * @return sdk版本名称
   */
  public static String getSDKVersionName() {
    return SdkState.getSdkVersionName();
  }

  /**
   * Returns the same value as getSdkConfig(); both read SdkState.getSdkConfig().
   */
  public static SDKConfig getSDKConfig() {
    return SdkState.getSdkConfig();
  }

  /**
   * SDK初始化方法，只能在 Application 类中的 onCreate 函数中调用
   * @param application
   */
  public static void onApplicationCreate(final Application application) {
    // Null is rejected with an exception before anything reads the application, unlike the other
    // failure cases in this method, which only log.
    if (application == null) {
      throw new IllegalArgumentException("");
    }
    // In any process other than the app process the SDK is not set up at all; the call only logs
    // and returns.
    if (!AppUtils.isAppProcess(application)) {
      Logger.logWithTag("", "XwSDK.onApplicationCreate->notAppProcess.");
      return;
    }
    // Fails when called off the main thread, and does so before XwApplication is created.
    AppUtils.checkMainThread("onApplicationCreate函数需要在主线程中执行.");
    // Only the SdkState.isApplicationCreated() flag guards against building XwApplication twice;
    // once it is set, a repeat call only logs.
    if (!SdkState.isApplicationCreated()) {
      try {
        //实例化XwApplication
        XwApplication app = new XwApplication();
        app.initXwApplication(application);
        Logger.log("XwSDK.onApplicationCreate->XwApplication实例化成功.");
      } catch (Exception ex) {
        ex.printStackTrace();
        Logger.log("XwSDK.onApplicationCreate->XwApplication实例化失败. " + ex.getMessage());
      }
    } else {
      Logger.log("XwSDK.onApplicationCreate->XwApplication已经实例化.");
    }
  }

  /**
   * 设置SDK被注销的监听器。
   * 一般游戏在登录（调用 {@link #login}方法的activity）界面调用该方法。
   * @param onLogoutListener
   */
  public static void setOnSdkLogoutListener(OnLogoutListener onLogoutListener) {
    // Only stores the listener in SdkState; nothing calls it here. It is separate from the
    // listener that logout() takes.
    SdkState.setLogoutListener(onLogoutListener);
  }

  /**
   * 调用SDK登录
   * @param activity
   * @param onLoginListener
   */
  public static synchronized void login(final Activity activity, final OnLoginListener onLoginListener) {
    // Phone-state and storage permissions are checked before any login work. loginNow runs only
    // from the granted callback, so when a prompt is shown the login continues later.
    final String[] permissions = new String[]{
      Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_EXTERNAL_STORAGE};
    PermissionActivity.checkAndRequestPermissions(activity, permissions, false, new OnPermissionListener() {
      @Override
      public void onPermissionGranted() {
        loginNow(activity, onLoginListener);
      }
      @Override
      public void onPermissionDenied() {
        // A denial is reported through the same listener as a failed login, and loginNow is never
        // reached.
        onLoginListener.onLoginFailed("未授予所需权限，无法登录.");
      }
    });
  }

  /**
   * Second stage of login, reached after the permissions are granted. It starts reporting if
   * needed, prepares the login, checks init and arguments, then posts the plugin login to
   * MainHandler.
   */
  private static void loginNow(final Activity activity, final OnLoginListener onLoginListener) {
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.login->notAppProcess.");
      return;
    }
    // Starts report initialisation only when it is neither finished nor in progress, so repeated
    // logins do not start it twice.
    if (!ReportUtils.initialized && !ReportUtils.initializing) {
      ReportUtils.init(activity.getApplicationContext());
    }
    AppUtils.prepareLogin();
    // When the SDK is not initialised the caller only gets a toast, and onLoginListener is never
    // called.
    if (!SdkState.isSdkInited()) {
      ToastUtil.show("");
      return;
    }
    if (activity == null) {
      throw new IllegalArgumentException("activity不能为null.");
    }
    if (onLoginListener == null) {
      throw new IllegalArgumentException("onLoginListener不能为null.");
    }
    Logger.log("XwSDK.login. activity=" + activity);
    // The activity and listener are stored inside the posted task, right before the plugin login,
    // so the listener in SdkState is the one for this call when the plugin reports back.
    MainHandler.post(new Runnable() {
      @Override
      public void run() {
        SdkState.setCurrentActivity(activity);
        SdkState.setLoginListener(onLoginListener);
        SdkState.getSdkPlugin().login(activity);
      }
    });
  }

  /**
   * 调用SDK单机登录方法。
   * @param activity
   * @param uid    自定义的唯一标识
   * @param onLoginListener
   */
  public static synchronized void loginSingle(final Activity activity, final String uid,
                                              final OnLoginListener onLoginListener) {
    // Same permission gate as login, but the granted path goes to loginSingleNow and carries the
    // caller's uid.
    final String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    PermissionActivity.checkAndRequestPermissions(activity, permissions, false, new OnPermissionListener() {
      @Override
      public void onPermissionGranted() {
        loginSingleNow(activity, uid, onLoginListener);
      }
      @Override
      public void onPermissionDenied() {
        onLoginListener.onLoginFailed("未授予所需权限，无法登录.");
      }
    });
  }

  /**
   * Follows loginNow step by step. The only difference is that the plugin receives
   * loginSingle(activity, uid), with uid passed on as given.
   */
  private static void loginSingleNow(final Activity activity, final String uid,
                                     final OnLoginListener onLoginListener) {
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.loginSingle->notAppProcess.");
      return;
    }
    if (!ReportUtils.initialized && !ReportUtils.initializing) {
      ReportUtils.init(activity.getApplicationContext());
    }
    AppUtils.prepareLogin();
    if (!SdkState.isSdkInited()) {
      ToastUtil.show("");
      return;
    }
    if (activity == null) {
      throw new IllegalArgumentException("activity不能为null.");
    }
    if (onLoginListener == null) {
      throw new IllegalArgumentException("onLoginListener不能为null.");
    }
    Logger.log("XwSDK.loginSingle. activity=" + activity);
    MainHandler.post(new Runnable() {
      @Override
      public void run() {
        SdkState.setCurrentActivity(activity);
        SdkState.setLoginListener(onLoginListener);
        SdkState.getSdkPlugin().loginSingle(activity, uid);
      }
    });
  }

  /**
   * 获取SDK配置信息
   * @return
   */
  public static SDKConfig getSdkConfig() {
    // Duplicate of getSDKConfig(); both return the same SdkState value.
    return SdkState.getSdkConfig();
  }

  /**
   * 调用SDK注销
   * @param activity
   * @param onLogoutListener
   */
  public static void logout(final Activity activity, final OnLogoutListener onLogoutListener) {
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.logout->notAppProcess.");
      return;
    }
    // An uninitialised SDK gives only a toast, and onLogoutListener is not called.
    if (!SdkState.isSdkInited()) {
      ToastUtil.show("");
      return;
    }
    if (activity == null) {
      throw new IllegalArgumentException("");
    }
    Logger.log("XwSDK.logout. activity=" + activity);
    // In the posted task the current user is cleared and the activity updated before the plugin
    // logout. The listener is then called with null as soon as plugin.logout returns, without
    // waiting for any channel result.
    MainHandler.post(new Runnable() {
      @Override
      public void run() {
        SdkState.setCurrentUser(null);//退出登录时设置为null
        SdkState.setCurrentActivity(activity);//调用子渠道逻辑时，将activity实时更新到SdkState上，另外注意在onActivityResult函数中同样需要更新
        SdkState.getSdkPlugin().logout(activity);
        // Unlike login and pay, the listener here is optional.
        if (onLogoutListener != null) {
          onLogoutListener.onLogout(null);
        }
      }
    });
  }

  /**
   * 调用SDK支付，将游戏对的信息传入SDK中，包括价格，商品表述等用于显示给用户确认和调起支付的详细信息
   * @param activity
   * @param payInfo 支付信息参数。
   * @param onPayListener
   */
  public static synchronized void pay(final Activity activity, final PayInfo payInfo,
                                      final OnPayListener onPayListener) {
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.pay->notAppProcess.");
      return;
    }
    if (!SdkState.isSdkInited()) {
      ToastUtil.show("");
      return;
    }
    // Payment needs a logged-in state. Otherwise only a toast is shown, and onPayListener is not
    // called.
    if (!XwSDK.isLogin()) {
      ToastUtil.show("支付需要先登录哦.");
      return;
    }
    if (activity == null) {
      throw new IllegalArgumentException("activity不能为null.");
    }
    if (payInfo == null) {
      throw new IllegalArgumentException("payInfo不能为null.");
    }
    if (onPayListener == null) {
      throw new IllegalArgumentException("onPayListener不能为null.");
    }
    Logger.log("XwSDK.pay. activity=" + activity);
    //清空serverPayData
    payInfo.setServerPayData("");
    MainHandler.post(new Runnable() {
      @Override
      public void run() {
        // The order id and price are reported before PayManager starts, so every posted attempt is
        // reported whether or not the payment later succeeds.
        ReportUtils.reportPayment(payInfo.getOrderId(),
                "", "", payInfo.getPrice(), 0f,
                "", 0);
        SdkState.setCurrentActivity(activity);
        // PayManager.pay receives only the activity and payInfo. The listener reaches it only
        // through SdkState, so it must be stored before that call.
        SdkState.setPayListener(onPayListener);
        PayManager.getInstance().pay(activity, payInfo);
      }
    });
  }

  /**
   * 游戏要退出时调用此函数，由SDK当前使用的渠道处理退出
   * @param activity
   * @param roleInfo
   * @param onExitListener
   */
  public static void exitSdk(final Activity activity, final RoleInfo roleInfo,
                             final OnExitListener onExitListener) {
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.exitSdk->notAppProcess.");
      return;
    }
    // Unlike most other calls, an uninitialised SDK here is only logged, with no toast.
    if (!SdkState.isSdkInited()) {
      Logger.log("");
      return;
    }
    Logger.log("XwSDK.exit->activity=" + activity);
    Logger.log("XwSDK.exit->roleInfo=" + roleInfo);
    // onExitListener is handed straight to the plugin's exit, which decides when to call it. The
    // exit report is sent first.
    MainHandler.post(new Runnable() {
      @Override
      public void run() {
        ReportUtils.reportExit();
        SdkState.getSdkPlugin().exit(activity, roleInfo, onExitListener);
      }
    });
  }

  /**
   * 进入游戏时调用该函数
   * @param roleInfo
   */
  public static void onEnterGame(final RoleInfo roleInfo) {
    // The init check comes before the process check here. The process test uses the application
    // context stored in SdkState, because no activity is given.
    if (!SdkState.isSdkInited()) {
      ToastUtil.show("");
      return;
    }
    if (!AppUtils.isAppProcess(SdkState.getAppContext())) {
      Logger.logWithTag("", "XwSDK.onEnterGame->notAppProcess.");
      return;
    }
    if (!XwSDK.isLogin()) {
      ToastUtil.show("需要先登录哦.");
      return;
    }
    if (roleInfo == null) {
      throw new IllegalArgumentException("");
    }
    Logger.log("XwSDK.onEnterGame->roleInfo=" + roleInfo.toString());
    // Role info is saved on the caller's thread before the task is posted, so it is stored even
    // before the posted reports run.
    AppUtils.saveRoleInfo(roleInfo);
    MainHandler.post(new Runnable() {
      @Override
      public void run() {
        String uid = SdkState.getUserId();
        // String concatenation turns whatever getAccountType returns into text for the report.
        String account = "" + SdkState.getAccountType();
        ReYunGame.Gender gender = ReYunGame.Gender.UNKNOWN;
        String age = "";
        String serverId = roleInfo.getServerId();
        String role = roleInfo.getRoleId();
        int level = 0;
        // A role level that is not a whole number, such as "12a", or a null one, leaves level at 0
        // instead of stopping the reports; "35" gives 35.
        try {
          level = Integer.parseInt(roleInfo.getRoleLevel());
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        // A register report is sent only for a new user, and always before the login report, so a
        // new user's first entry produces both.
        if (SdkState.isNewUser()) {
          ReportUtils.reportRegister(uid, account, gender, age, serverId, role);
        }
        ReportUtils.reportLogin(uid, level, serverId, role, gender, age);
        // The plugin is told only after both reports have been sent.
        SdkState.getSdkPlugin().onEnterGame(roleInfo);
      }
    });
  }

  /**
   * 当玩家角色信息发生变化时调用，最常见的是角色升级时调用。
   * @param roleInfo 角色信息
   */
  public static void onRoleInfoChange(final RoleInfo roleInfo) {
    // Same checks and role saving as onEnterGame, but no reports are sent; only the plugin is
    // notified.
    if (!SdkState.isSdkInited()) {
      ToastUtil.show("");
      return;
    }
    if (!AppUtils.isAppProcess(SdkState.getAppContext())) {
      Logger.logWithTag("", "XwSDK.onRoleInfoChange->notAppProcess.");
      return;
    }
    if (!XwSDK.isLogin()) {
      ToastUtil.show("需要先登录哦.");
      return;
    }
    if (roleInfo == null) {
      throw new IllegalArgumentException("");
    }
    Logger.log("XwSDK.onRoleInfoChange->roleInfo=" + roleInfo.toString());
    AppUtils.saveRoleInfo(roleInfo);
    MainHandler.post(new Runnable() {
      @Override
      public void run() {
        SdkState.getSdkPlugin().onRoleInfoChange(roleInfo);
      }
    });
  }

  /**
   * 通知SDK游戏事件。
   *
   * @param gameEvent 事件代码
   * @param extra     参数内容，不需要参数时输入null。
   */
  public static void onGameEvent(final int gameEvent, final Bundle extra) {
    // Unlike onEnterGame, this needs no login, and the event code is not checked here.
    if (!SdkState.isSdkInited()) {
      ToastUtil.show("");
      return;
    }
    if (!AppUtils.isAppProcess(SdkState.getAppContext())) {
      Logger.logWithTag("", "XwSDK.onGameEvent->notAppProcess.");
      return;
    }
    Logger.log("XwSDK.onGameEvent->gameEvent=" + gameEvent
      + ", extra=" + AppUtils.bundleToString(extra));
    MainHandler.post(new Runnable() {
      @Override
      public void run() {
        // extra is passed to the plugin unchanged, including when it is null.
        SdkState.getSdkPlugin().onGameEvent(gameEvent, extra);
      }
    });
  }

  /**
   * 判断当前SDK状态是否已登录
   *
   * @return true表示此时SDK处于登录状态，false表示SDK处于未登录状态
   */
  public static boolean isLogin() {
    return SdkState.isLoggedIn();
  }

  /**
   * 设置游戏的主activity
   * @param activity 游戏的主activity
   */
  public static void setGameMainActivity(Activity activity) {
    // Only records the activity in SdkState, with no process, thread or null checks, unlike the
    // lifecycle methods below.
    SdkState.setGameMainActivity(activity);
  }

  /**
   * 游戏main线程（一般是MainActivity）onCreate函数中调用
   * @param activity
   */
  public static void onCreate(Activity activity) {
    // Each lifecycle method below follows this shape: reject a null activity, skip outside the app
    // process, require the main thread, then update the current activity and forward the call to
    // the plugin.
    if (activity == null) {
      throw new IllegalArgumentException("");
    }
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.onCreate->notAppProcess.");
      return;
    }
    AppUtils.checkMainThread("onCreate函数需要在主线程中执行.");
    Logger.log("XwSDK.onCreate->activity=" + activity);
    // Until SdkState has a plugin, the call is logged and otherwise ignored, and the current
    // activity is not updated either.
    if (SdkState.getSdkPlugin() != null) {
      SdkState.setCurrentActivity(activity);
      SdkState.getSdkPlugin().onCreate(activity);
    }
  }

  public static void onStart(Activity activity) {
    if (activity == null) {
      throw new IllegalArgumentException("");
    }
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.onStart->notAppProcess.");
      return;
    }
    AppUtils.checkMainThread("onStart函数需要在主线程中执行.");
    Logger.log("XwSDK.onStart->activity=" + activity);
    if (SdkState.getSdkPlugin() != null) {
      SdkState.setCurrentActivity(activity);
      SdkState.getSdkPlugin().onStart(activity);
    }
  }

  public static void onResume(Activity activity) {
    if (activity == null) {
      throw new IllegalArgumentException("");
    }
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.onResume->notAppProcess.");
      return;
    }
    AppUtils.checkMainThread("onResume函数需要在主线程中执行.");
    Logger.log("XwSDK.onResume->activity=" + activity);
    if (SdkState.getSdkPlugin() != null) {
      SdkState.setCurrentActivity(activity);
      SdkState.getSdkPlugin().onResume(activity);
    }
  }

  public static void onRestart(Activity activity) {
    if (activity == null) {
      throw new IllegalArgumentException("");
    }
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.onRestart->notAppProcess.");
      return;
    }
    AppUtils.checkMainThread("onRestart函数需要在主线程中执行.");
    Logger.log("XwSDK.onRestart->activity=" + activity);
    if (SdkState.getSdkPlugin() != null) {
      SdkState.setCurrentActivity(activity);
      SdkState.getSdkPlugin().onRestart(activity);
    }
  }

  public static void onBackPressed(Activity activity) {
    if (activity == null) {
      throw new IllegalArgumentException("");
    }
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.onBackPressed->notAppProcess.");
      return;
    }
    AppUtils.checkMainThread("onBackPressed函数需要在主线程中执行.");
    Logger.log("XwSDK.onBackPressed->activity=" + activity);
    if (SdkState.getSdkPlugin() != null) {
      SdkState.setCurrentActivity(activity);
      SdkState.getSdkPlugin().onBackPressed(activity);
    }
  }

  /**
   * The intent is not checked and is forwarded to the plugin as given.
   */
  public static void onNewIntent(Activity activity, Intent intent) {
    if (activity == null) {
      throw new IllegalArgumentException("");
    }
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.onNewIntent->notAppProcess.");
      return;
    }
    AppUtils.checkMainThread("onNewIntent函数需要在主线程中执行.");
    Logger.log("XwSDK.onNewIntent->activity=" + activity);
    if (SdkState.getSdkPlugin() != null) {
      SdkState.setCurrentActivity(activity);
      SdkState.getSdkPlugin().onNewIntent(activity, intent);
    }
  }

  public static void onPause(Activity activity) {
    if (activity == null) {
      throw new IllegalArgumentException("");
    }
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.onPause->notAppProcess.");
      return;
    }
    AppUtils.checkMainThread("onPause函数需要在主线程中执行.");
    Logger.log("XwSDK.onPause->activity=" + activity);
    if (SdkState.getSdkPlugin() != null) {
      SdkState.setCurrentActivity(activity);
      SdkState.getSdkPlugin().onPause(activity);
    }
  }

  public static void onStop(Activity activity) {
    if (activity == null) {
      throw new IllegalArgumentException("");
    }
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.onStop->notAppProcess.");
      return;
    }
    AppUtils.checkMainThread("onStop函数需要在主线程中执行.");
    Logger.log("XwSDK.onStop->activity=" + activity);
    if (SdkState.getSdkPlugin() != null) {
      SdkState.setCurrentActivity(activity);
      SdkState.getSdkPlugin().onStop(activity);
    }
  }

  public static void onDestroy(Activity activity) {
    if (activity == null) {
      throw new IllegalArgumentException("");
    }
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.onDestroy->notAppProcess.");
      return;
    }
    AppUtils.checkMainThread("onDestroy函数需要在主线程中执行.");
    Logger.log("XwSDK.onDestroy->activity=" + activity);
    if (SdkState.getSdkPlugin() != null) {
      SdkState.setCurrentActivity(activity);
      SdkState.getSdkPlugin().onDestroy(activity);
    }
  }

  public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode,
                                      final Intent data) {
    if (activity == null) {
      throw new IllegalArgumentException("");
    }
    if (!AppUtils.isAppProcess(activity)) {
      Logger.logWithTag("", "XwSDK.onActivityResult->notAppProcess.");
      return;
    }
    AppUtils.checkMainThread("onActivityResult函数需要在主线程中执行.");
    Logger.log("XwSDK.onActivityResult->activity=" + activity);
    // requestCode, resultCode and data go to the plugin unchanged; no request code is filtered out
    // here.
    if (SdkState.getSdkPlugin() != null) {
      SdkState.setCurrentActivity(activity);
      SdkState.getSdkPlugin().onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
