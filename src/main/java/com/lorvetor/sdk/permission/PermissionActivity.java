/*
 * Asks for runtime permissions through a short-lived screen. checkAndRequestPermissions keeps the
 * caller's listener and tip flag in static fields, then starts this activity with only the missing
 * permissions. The activity requests them in onCreate and reports the answer in
 * onRequestPermissionsResult, then closes. Only one request can be waiting at a time; a second
 * call before the answer replaces the first one's listener.
 */
package com.lorvetor.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.lorvetor.sdk.util.AppUtils;
import com.lorvetor.sdk.util.ToastUtil;

import java.util.ArrayList;

/**
 * A transparent Activity that asks the player for the permissions not yet granted and reports the
 * answer.
 */
public class PermissionActivity extends Activity {
    private static final String KEY_PERMISSIONS = "key_permissions";
    private static final int REQUEST_CODE = 0x5e;

    /**
     * Static so the listener survives the trip through the Intent, which cannot carry it.
     */
    private static OnPermissionListener pendingListener;
    private static boolean pendingShowTip;

    /**
     * Calls onPermissionGranted at once when every permission is already granted; else asks for
     * the missing ones. With showTip a refusal is also shown to the player.
     */
    public static void checkAndRequestPermissions(Activity activity, String[] permissions, boolean showTip,
                                                  OnPermissionListener listener) {
        ArrayList<String> missing = new ArrayList<String>();
        // Below Android M permissions are granted at install, so missing stays empty and the
        // listener is told "granted" at once.
        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        pendingListener = listener;
        pendingShowTip = showTip;
        Intent intent = new Intent(activity, PermissionActivity.class);
        // Only the missing permissions are asked for: if two of three are already granted, the
        // player sees one prompt.
        intent.putExtra(KEY_PERMISSIONS, missing.toArray(new String[0]));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(KEY_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied. Otherwise every
        // permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Cleared before the callback runs, so a listener that starts a new request keeps its new
        // listener.
        OnPermissionListener listener = pendingListener;
        pendingListener = null;
        finish();
        // No listener means the answer has already been delivered, so there is nothing to report.
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.onPermissionGranted();
        } else {
            if (pendingShowTip) {
                ToastUtil.show("未授予所需权限，无法继续.");
            }
            listener.onPermissionDenied();
        }
    }
}
