/*
 * Resolves, at run time, the integer ids of the SDK's layouts and views from their resource names
 * in the host app's package, and stores them in the static fields of the nested layout and id
 * classes. Code that inflates or finds these views reads those fields, so init must run first.
 * Until then every field holds 0, and a name that the package lacks also resolves to 0.
 */
package com.lorvetor.sdk.util;

import android.content.Context;

/**
 * The ids of the SDK's layouts and views looked up by name (the
 * game's R holds them under the game's package).
 */
public class ContextHolder {
    /**
     * Layout ids, filled by init from the xw_* layout names.
     */
    public static final class layout {
        public static int alertDialog;
        public static int innerPay;
        public static int msgContent;
    }

    /**
     * View ids inside those layouts, filled by init from the xw_* id names.
     */
    public static final class id {
        public static int dialogTitle;
        public static int dialogClose;
        public static int dialogContent;
        public static int dialogButtonLayout;
        public static int dialogOk;
        public static int dialogCancel;
        public static int payClose;
        public static int payTitle;
        public static int payLogo;
        public static int payPrice;
        public static int payTip;
        public static int payButton;
        public static int msgContentText;
    }

    /**
     * Each call looks every name up again and overwrites the fields, so calling it more than once
     * is harmless.
     */
    public static void init(Context context) {
        layout.alertDialog = find(context, "xw_alert_dialog", "layout");
        layout.innerPay = find(context, "xw_inner_pay", "layout");
        layout.msgContent = find(context, "xw_msg_content", "layout");
        id.dialogTitle = find(context, "xw_dialog_title", "id");
        id.dialogClose = find(context, "xw_dialog_close", "id");
        id.dialogContent = find(context, "xw_dialog_content", "id");
        id.dialogButtonLayout = find(context, "xw_dialog_button_layout", "id");
        id.dialogOk = find(context, "xw_dialog_ok", "id");
        id.dialogCancel = find(context, "xw_dialog_cancel", "id");
        id.payClose = find(context, "xw_pay_close", "id");
        id.payTitle = find(context, "xw_pay_title", "id");
        id.payLogo = find(context, "xw_pay_logo", "id");
        id.payPrice = find(context, "xw_pay_price", "id");
        id.payTip = find(context, "xw_pay_tip", "id");
        id.payButton = find(context, "xw_pay_button", "id");
        id.msgContentText = find(context, "xw_msg_content_text", "id");
    }

    /**
     * getIdentifier searches the package named by context.getPackageName() and returns 0 when it
     * finds no match.
     */
    private static int find(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
