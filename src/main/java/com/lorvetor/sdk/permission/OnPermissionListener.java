package com.lorvetor.sdk.permission;

/**
 * The player's answer to a permission request.
 */
public interface OnPermissionListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
