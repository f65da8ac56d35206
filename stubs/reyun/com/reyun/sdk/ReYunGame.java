// STAND-IN for the ReYun analytics SDK, which no registry serves here (see the class comment and README).
package com.reyun.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the ReYun analytics SDK, which no registry serves here. It has only the members that
 * the SDK's ReportUtils calls, sends nothing anywhere, and keeps each report it is told as one line
 * of text, readable through reported().
 */
public class ReYunGame {

    public enum Gender {
        UNKNOWN
    }

    private static final List<String> reports = new ArrayList<String>();

    public static void init(Context context, String appId, String channelId) {
        keep("init appId=" + appId + " channelId=" + channelId);
    }

    public static void register(String accountId, String accountType, Gender gender, String age,
                                String serverId, String role) {
        keep("register accountId=" + accountId + " accountType=" + accountType + " gender=" + gender
                + " age=" + age + " serverId=" + serverId + " role=" + role);
    }

    public static void login(String accountId, int level, String serverId, String role, Gender gender,
                             String age) {
        keep("login accountId=" + accountId + " level=" + level + " serverId=" + serverId + " role=" + role
                + " gender=" + gender + " age=" + age);
    }

    public static void payment(String orderId, String paymentType, String currencyType, float amount,
                               float virtualCoin, String itemName, int itemAmount) {
        keep("payment orderId=" + orderId + " paymentType=" + paymentType + " currencyType=" + currencyType
                + " amount=" + amount + " virtualCoin=" + virtualCoin + " itemName=" + itemName
                + " itemAmount=" + itemAmount);
    }

    public static void exit() {
        keep("exit");
    }

    /**
     * @return the reports kept so far, oldest first
     */
    public static List<String> reported() {
        synchronized (reports) {
            return new ArrayList<String>(reports);
        }
    }

    private static void keep(String report) {
        synchronized (reports) {
            reports.add(report);
        }
    }
}
