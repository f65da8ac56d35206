/*
 * The two outcomes of XwSDK.login.
 */
package com.lorvetor.sdk.api;

import com.lorvetor.sdk.bridge.UserInfo;

/**
 * 登录结果回调.
 */
public interface OnLoginListener {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String msg);
}
