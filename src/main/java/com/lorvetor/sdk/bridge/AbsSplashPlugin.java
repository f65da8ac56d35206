/*
 * Turns the host activity into a splash screen. showSplash first applies orientation and
 * fullscreen, then shows the subclass's view. After delayTime it leaves for the game. The setters
 * are meant to be called before showSplash, because the values are read only there.
 */
package com.lorvetor.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.lorvetor.sdk.api.XwSplashPlugin;
import com.lorvetor.sdk.util.Logger;

/**
 * 闪屏插件基类. Shows the plugin's splash view for the delay, then hands over to the game.
 */
public abstract class AbsSplashPlugin {

    protected Context mContext;
    private String gameLaunchActivity = "";
    private String screenOrientation; // "1" portrait, "0" landscape, null keeps the activity's own
    /**
     * Fullscreen by default; any value other than "1" keeps the window as it is.
     */
    private String isFullScreen = "1";
    /**
     * Milliseconds before the splash ends, 2 seconds unless setDelayTime changes it.
     */
    private long delayTime = 2000;
    private String extra = "";

    public AbsSplashPlugin(Context context) {
        mContext = context;
    }

    /**
     * @return the view shown as the splash
     */
    protected abstract View createSplashView(Activity activity);

    /**
     * Orientation and window flags are set before setContentView, so the splash view is laid out
     * in the final window. Only "1" and "0" change the orientation; any other value leaves it
     * alone.
     */
    public void showSplash(final Activity activity) {
        if ("1".equals(screenOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("0".equals(screenOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("1".equals(isFullScreen)) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        activity.setContentView(createSplashView(activity));
        // Posted to the main looper because onSplashFinish starts and finishes activities. Nothing
        // cancels it, so it fires even if the activity has already gone.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashFinish(activity);
            }
        }, delayTime);
    }

    /**
     * An activity that implements XwSplashPlugin decides for itself what comes next. Any other
     * activity launches gameLaunchActivity by class name within the same package. The splash is
     * finished in both cases, so Back does not return to it.
     */
    private void onSplashFinish(Activity activity) {
        if (activity instanceof XwSplashPlugin) {
            ((XwSplashPlugin) activity).onXwSplashFinish(activity);
        } else {
            Logger.log("--startGameLaunchActivity=" + gameLaunchActivity);
            Intent intent = new Intent();
            intent.setClassName(activity, gameLaunchActivity);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    public void setGameLaunchActivityString(String gameLaunchActivity) {
        this.gameLaunchActivity = gameLaunchActivity;
    }

    public void setScreenOrientationString(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setIsFullScreen(String isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
