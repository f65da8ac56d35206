/*
 * Stateless helpers, apart from one map that lifecycle callbacks keep current. The activation
 * report sends cmd 1401 once per device and package and records success in ConfigStore. Role
 * reports and push-message queries run on worker threads and post any UI to the main thread.
 * followActivities keeps the map of open activities that finishActivities later walks.
 */
package com.lorvetor.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;

import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.api2.MessageApi;
import com.lorvetor.sdk.api2.RoleReportApi;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.core.MainHandler;
import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.dialog.MsgPullActivity;
import com.lorvetor.sdk.model.PushMessage;
import com.lorvetor.sdk.storage.ConfigStore;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK helpers: process and thread checks, the activation report, role and push message requests,
 * and the app's open activities.
 */
public class AppUtils {
    /** cmd of the activation report. */
    private static final int CMD_ACTIVATE = 1401;
    /** The app's open activities, each with whether it is in the foreground (resumed); main thread only. */
    private static final Map<Activity, Boolean> openActivities = new LinkedHashMap<Activity, Boolean>();

    /**
     * True only in the app's main process, whose name equals the package name; a ":remote" service
     * process gives false.
     */
    public static boolean isAppProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    /**
     * From Android P the name comes straight from Application. Earlier versions search the running
     * processes for this pid, and return null when none matches.
     */
    private static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * Throws with the caller's message when called off the main thread, making a threading rule
     * fail loudly.
     */
    public static void checkMainThread(String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Lists the entries in the bundle's key order, as {a=1, b=x}; a null bundle gives "null". A
     * length over 1 means an entry has already been written, so a separator is needed.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    /**
     * @return the display's width and height in pixels
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Any package that PackageManager cannot find counts as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * NEW_TASK lets a non-Activity context start the viewer. When no app can open the url, the
     * error is only logged.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("AppUtils.openUrl->" + e);
        }
    }

    /**
     * @return the channel id that the channel packaging puts in xw_channel.cfg, "" without one
     */
    public static String getChannelId() {
        // Trimmed, so a trailing newline in the channel file does not end up in the id.
        return ConfigReader.readConfig(SdkState.getAppContext(), "xw_channel.cfg").trim();
    }

    /**
     * A new login starts logged out.
     */
    public static void prepareLogin() {
        // Clearing the current user first means a failed login leaves no user from before.
        SdkState.setCurrentUser(null);
    }

    /**
     * The activation is reported once per device and app; the device's SDK config file remembers it.
     */
    public static boolean shouldReport(Context context) {
        // The key includes the package name, so each game that uses the device's shared SDK config
        // is counted once.
        return !ConfigStore.getInstance().has(reportKey(context));
    }

    /**
     * Sends the activation report on a worker thread. The "reported" marker is written only when
     * the reply holds code 1 for cmd 1401. A failed report leaves shouldReport true, so it can be
     * sent again later.
     */
    public static void report(final Context context, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, Object> params = new Hashtable<String, Object>();
                params.put("cmd", CMD_ACTIVATE);
                params.put("type", type);
                params.put("appid", SdkState.getAppId());
                params.put("channelid", SdkState.getChannelId());
                params.put("uuid", ConfigStore.getInstance().getUuid());
                params.put("packagename", context.getPackageName());
                params.put("sdkversion", SdkState.getSdkVersionName());
                if (isCmdOk(AbsSDKPlugin.httpRequest(params), CMD_ACTIVATE)) {
                    // The stored value is the time of the successful report; shouldReport only
                    // checks that the key exists.
                    ConfigStore.getInstance().put(reportKey(context), String.valueOf(System.currentTimeMillis()));
                }
            }
        }).start();
    }

    private static String reportKey(Context context) {
        return "key_report_" + context.getPackageName();
    }

    /**
     * The first entry whose cmd matches decides the result. For example, [{"cmd":1401,"code":1}]
     * gives true, while code 0, no matching cmd, or text that is not JSON give false.
     */
    private static boolean isCmdOk(String respJsonStr, int cmd) {
        try {
            JSONArray array = new JSONArray(respJsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                if (result.getInt("cmd") == cmd) {
                    return result.getInt("code") == 1;
                }
            }
        } catch (Exception e) {
            Logger.log("AppUtils.isCmdOk->" + e);
        }
        return false;
    }

    /**
     * Reports the role to the backend, off the main thread.
     */
    public static void saveRoleInfo(final RoleInfo roleInfo) {
        // Uses the current user id and name at the moment the thread runs, so the role should be
        // reported after login.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RoleReportApi.RoleReportResult result = new RoleReportApi().reportRole(SdkState.getUserId(),
                        SdkState.getUserName(), roleInfo.getRoleId(), roleInfo.getRoleName(),
                        roleInfo.getRoleLevel(), roleInfo.getServerId(), roleInfo.getServerName());
                Logger.log("AppUtils.saveRoleInfo->success=" + (result != null && result.isSuccess()));
            }
        }).start();
    }

    /**
     * Asks the backend for push messages, off the main thread; each one opens MsgPullActivity.
     */
    public static void requestPushMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageApi.MessageResult result = new MessageApi().getMessages();
                if (result == null) {
                    return;
                }
                // The application context, not an activity, which is why each start below needs
                // NEW_TASK.
                final Context context = SdkState.getAppContext();
                // Up to three screens, opened in this order: text notice, app push, update. Empty
                // slots are skipped.
                for (final PushMessage message : new PushMessage[]{result.textMessage, result.appPushMessage,
                        result.updateMessage}) {
                    if (message == null) {
                        continue;
                    }
                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, MsgPullActivity.class);
                            // The message travels as a Serializable extra under key_msginfo.
                            intent.putExtra("key_msginfo", message);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Follows the app's activities from here on, for finishStoppedActivities and
     * AbsSDKPlugin.finishAllActivitys.
     */
    public static void followActivities(Application application) {
        // Only activities created after this call are tracked from creation; one already open
        // joins the map at its next resume or pause.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A new activity starts out as background until it resumes.
                setForeground(activity, false);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setForeground(activity, true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                setForeground(activity, false);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removal on destroy keeps finished activities out of the map.
                openActivities.remove(activity);
            }
        });
    }

    /**
     * put on an existing key keeps its place, so the map stays in the order activities were first
     * seen.
     */
    private static void setForeground(Activity activity, boolean foreground) {
        openActivities.put(activity, foreground);
    }

    /**
     * Finishes the activities behind the foreground one.
     */
    public static void finishStoppedActivities() {
        // Leaves open only the activity marked as resumed.
        finishActivities(true);
    }

    /**
     * @param backgroundOnly true to leave the foreground activity open
     */
    public static void finishActivities(boolean backgroundOnly) {
        // The entries are copied to a list first, so finishing, which later removes entries
        // through onActivityDestroyed, never changes the map during the loop. With backgroundOnly
        // false, every tracked activity is finished.
        ArrayList<Activity> toFinish = new ArrayList<Activity>();
        for (Map.Entry<Activity, Boolean> entry : openActivities.entrySet()) {
            if (!backgroundOnly || !entry.getValue()) {
                toFinish.add(entry.getKey());
            }
        }
        for (Activity activity : toFinish) {
            activity.finish();
        }
    }
}
