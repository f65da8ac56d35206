/*
 * Turns a PayInfo into a paid order. On a worker thread it gets an order, first from the plugin
 * and then from the backend. A failure goes to AbsSDKPlugin.notifyPayFailed. On success the
 * order's paydata is copied into payInfo, and plugin.pay is posted to the main thread. A single
 * shared instance serves every call, and it keeps no state between calls.
 */
package com.lorvetor.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api2.PayApi;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.storage.SettingsStore;
import com.lorvetor.sdk.util.AppUtils;
import com.lorvetor.sdk.util.Logger;

/**
 * 支付流程: the order comes from the plugin's requestPayData or, without one, from the backend
 * (PayApi); a successful order's paydata goes to the plugin's pay on the main thread.
 */
public class PayManager {
    private static final PayManager instance = new PayManager();

    public static PayManager getInstance() {
        return instance;
    }

    /**
     * A new thread is needed because both ways of getting an order may block on the network.
     * payInfo is shared with that thread and is written to before the main thread reads it.
     */
    public void pay(final Activity activity, final PayInfo payInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AbsSDKPlugin plugin = SdkState.getSdkPlugin();
                // A null reply means the plugin makes no orders of its own, so the backend is
                // asked instead.
                AbsSDKPlugin.PayResponse order = plugin.requestPayData(payInfo);
                if (order == null) {
                    order = requestOrder(activity, payInfo);
                }
                // A null order is reported with the generic message; an order that failed carries
                // the backend's own message.
                if (order == null || !order.isSuccess()) {
                    Logger.log("PayManager.pay->order failed.");
                    AbsSDKPlugin.notifyPayFailed(order == null ? "下单失败，请稍后再试." : order.getMsg());
                    return;
                }
                // Written before posting, so plugin.pay always sees the paydata of this order.
                payInfo.setServerPayData(order.getPayData());
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        plugin.pay(activity, payInfo);
                    }
                });
            }
        }).start();
    }

    private AbsSDKPlugin.PayResponse requestOrder(Context context, PayInfo payInfo) {
        // Each flag is 1 when the app with that package name is installed on the device and 0
        // otherwise; both are sent with the order.
        int aliPay = AppUtils.isPackageInstalled(context, "com.eg.android.AlipayGphone") ? 1 : 0;
        int weixin = AppUtils.isPackageInstalled(context, "com.tencent.mm") ? 1 : 0;
        // The last pay type the player chose is read from settings and sent along with the order.
        return new PayApi().pay(SdkState.getUserId(), SdkState.getAppId(), payInfo.getPrice(),
                payInfo.getOrderId(), payInfo.getServerId(), payInfo.getRoleId(), payInfo.getRoleName(),
                payInfo.getExt(), "", SettingsStore.getInstance().getLastPayType(), aliPay, weixin);
    }
}
