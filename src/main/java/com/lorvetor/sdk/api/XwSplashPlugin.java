/*
 * Base launch activity that shows a splash as soon as it is created and then hands control to the
 * subclass through onXwSplashFinish.
 */
package com.lorvetor.sdk.api;

import android.app.Activity;
import android.os.Bundle;

import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.bridge.AbsSplashPlugin;
import com.lorvetor.sdk.bridge.DebugSplashPlugin;
import com.lorvetor.sdk.util.Logger;
import com.lorvetor.sdk.plugin.PluginsManager;

public abstract class XwSplashPlugin extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showSplash();
  }

  /**
   * Debug mode always uses DebugSplashPlugin. Otherwise PluginsManager supplies the splash plugin,
   * and a null result skips the splash: onXwSplashFinish runs at once and this activity finishes.
   */
  private void showSplash() {
    if (SdkState.isDebugMode()) {
      AbsSplashPlugin splashPlugin = new DebugSplashPlugin(this);
      splashPlugin.showSplash(this);
    } else {
      AbsSplashPlugin splashPlugin = PluginsManager.createSplashPlugin(getApplicationContext());
      if (splashPlugin == null) {
        Logger.log("--startGameLaunchActivity by no splash.");
        onXwSplashFinish(this);
        finish();
        return;
      }
      splashPlugin.showSplash(this);
    }
  }

  /**
   * 闪屏页结束回调函数，子类需要重写该方法实现加载游戏
   * @param context
   */
  public abstract void onXwSplashFinish(Activity context);
}
