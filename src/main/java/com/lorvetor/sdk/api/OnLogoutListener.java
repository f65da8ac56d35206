package com.lorvetor.sdk.api;

/**
 * 注销回调. XwSDK.logout passes null; a plugin may hand over what its own logout returned.
 */
public interface OnLogoutListener {
    void onLogout(Object extra);
}
