package com.lorvetor.sdk.api;

/**
 * 退出回调: called when the player confirms leaving the game.
 */
public interface OnExitListener {
    void onSdkExit();
}
