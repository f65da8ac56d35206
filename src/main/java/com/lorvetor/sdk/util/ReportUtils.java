/*
 * init runs on its own thread: it asks the backend for ReYun settings, keeps them in SettingsStore
 * when the reply is usable, and then starts ReYunGame with the stored app id and the channel id
 * from SdkState. The two volatile flags let other threads see how that thread is doing. Each
 * report method passes through ready, so ReYunGame is only called after a successful init.
 */
package com.lorvetor.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.lorvetor.sdk.api2.ReyunApi;
import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.storage.SettingsStore;
import com.reyun.sdk.ReYunGame;

/**
 * Game analytics through ReYunGame. init fetches the ReYun ids from the backend (falling back to
 * the ones kept from an earlier start); reports made before init has ended are logged and dropped.
 */
public class ReportUtils {
    /**
     * Set only after ReYunGame.init returns without throwing; it is never cleared, and the tests
     * wait on it before they expect reports.
     */
    public static volatile boolean initialized;
    /**
     * True from the call of init until its thread ends, whether or not that thread succeeded.
     */
    public static volatile boolean initializing;

    public static void init(final Context context) {
        initializing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SettingsStore settings = SettingsStore.getInstance();
                    // Blocking network call, which is why init does this work off the caller's
                    // thread.
                    ReyunApi.ReyunConfigResult result = new ReyunApi().getReyunConfig();
                    // A failed reply, or one with an empty app id, leaves the values stored by an
                    // earlier start untouched, so the read below falls back to them.
                    if (result != null && result.isSuccess() && !TextUtils.isEmpty(result.getReyunAppId())) {
                        settings.setReyunAppId(result.getReyunAppId());
                        settings.setReyunAdAppKey(result.getReyunAdAppKey());
                    }
                    // The id is read back from settings rather than taken from result, so the
                    // fresh id and a kept one follow the same path.
                    String appId = settings.getReyunAppId();
                    if (TextUtils.isEmpty(appId)) {
                        Logger.log("ReportUtils.init->no ReYun app id.");
                        return;
                    }
                    // If this or the backend call throws, initialized stays false and every later
                    // report is dropped.
                    ReYunGame.init(context, appId, SdkState.getChannelId());
                    initialized = true;
                } finally {
                    // Runs on every exit, including the early return when there is no id and any
                    // exception.
                    initializing = false;
                }
            }
        }).start();
    }

    public static void reportRegister(String accountId, String accountType, ReYunGame.Gender gender, String age,
                                      String serverId, String role) {
        if (ready("register")) {
            ReYunGame.register(accountId, accountType, gender, age, serverId, role);
        }
    }

    public static void reportLogin(String accountId, int level, String serverId, String role,
                                   ReYunGame.Gender gender, String age) {
        if (ready("login")) {
            ReYunGame.login(accountId, level, serverId, role, gender, age);
        }
    }

    public static void reportPayment(String orderId, String paymentType, String currencyType, float amount,
                                     float virtualCoin, String itemName, int itemAmount) {
        if (ready("payment")) {
            ReYunGame.payment(orderId, paymentType, currencyType, amount, virtualCoin, itemName, itemAmount);
        }
    }

    public static void reportExit() {
        if (ready("exit")) {
            ReYunGame.exit();
        }
    }

    /**
     * Logs which report was dropped so that a missing analytics event can be traced.
     */
    private static boolean ready(String report) {
        if (!initialized) {
            Logger.log("ReportUtils->" + report + " dropped: not initialized.");
        }
        return initialized;
    }
}
