/*
 * The three outcomes of a single payment.
 */
package com.lorvetor.sdk.api;

/**
 * 支付结果回调.
 */
public interface OnPayListener {
    void onPaySuccess();

    void onPayFailed(String msg);

    void onPayCancel();
}
