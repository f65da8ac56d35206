/*
 * Debug splash: a full-size centred white label on a solid colour, with no image resources.
 */
package com.lorvetor.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 调试闪屏: a plain placeholder splash, one solid colour with a word on it.
 */
public class DebugSplashPlugin extends AbsSplashPlugin {

    public DebugSplashPlugin(Context context) {
        super(context);
    }

    @Override
    protected View createSplashView(Activity activity) {
        TextView view = new TextView(activity);
        view.setBackgroundColor(Color.rgb(0x1f, 0x3a, 0x5f));
        view.setTextColor(Color.WHITE);
        // TextView.setTextSize(float) takes scaled pixels, so the label grows with the system font
        // setting.
        view.setTextSize(32);
        view.setGravity(Gravity.CENTER);
        view.setText("DEBUG");
        return view;
    }
}
