/*
 * Tests the splash screens by moving Robolectric's main looper clock: a game activity extending
 * XwSplashPlugin shows a "DEBUG" splash and calls onXwSplashFinish once after 2000 ms.
 * SplashActivity reads xw_splash_plugin.cfg from the assets and starts the configured game
 * activity after delay_time. Without that config, it finishes during onCreate.
 */
package com.lorvetor.sdk.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvetor.sdk.TestGame;
import com.lorvetor.sdk.bridge.DebugSplashPlugin;
import com.lorvetor.testsupport.SdkTestRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(SdkTestRunner.class)
public class SplashTest {

    @Test
    public void debugSplashShowsThenHandsOverToTheGame() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ViewGroup content = launcher.findViewById(android.R.id.content);
        TextView splash = (TextView) content.getChildAt(0);
        assertEquals("DEBUG", splash.getText().toString());
        // The two idles bracket the delay: after 1900 ms the hook has not run, and after 2000 ms
        // in total it has run exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, launcher.finished);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, launcher.finished);
        // Besides calling the hook, the plugin activity finishes itself.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void splashActivityStartsTheConfiguredGameActivity() throws Exception {
        // The config names DebugSplashPlugin as the splash plugin, Game as the activity to launch,
        // and a 500 ms delay.
        TestGame.addAsset(RuntimeEnvironment.getApplication(), "xw_splash_plugin.cfg", "{\"plugin_name\":\""
                + DebugSplashPlugin.class.getName() + "\",\"game_launch_activity\":\"" + Game.class.getName()
                + "\",\"screen_orientation\":\"1\",\"delay_time\":500}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started before the delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Game.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashActivityWithoutConfigFinishesAtOnce() {
        // Only create() is run, since the activity already finishes inside onCreate.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(splash.isFinishing());
        // Android fails the start of an activity whose onCreate skipped super.onCreate
        assertTrue(ReflectionHelpers.<Boolean>getField(splash, "mCalled"));
    }

    /** A game's launcher activity. */
    public static class Launcher extends XwSplashPlugin {
        /**
         * Counts hook calls so that a second call would show as 2, not just as true.
         */
        int finished;

        @Override
        public void onXwSplashFinish(Activity context) {
            finished++;
        }
    }

    public static class Game extends Activity {
    }
}
