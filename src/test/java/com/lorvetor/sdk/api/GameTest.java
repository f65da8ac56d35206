/*
 * Drives XwSDK the way a game would and checks three results: the roles stored by SdkTestRunner's
 * backend stub, the ReYun calls listed by ReYunGame.reported, and the calls that reach a recording
 * plugin. TestGame supplies the activity, the login and the waits; background work is followed by
 * settle or waitFor so that posted results have arrived before assertions.
 */
package com.lorvetor.sdk.api;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lorvetor.backend.BackendStub;
import com.lorvetor.sdk.TestGame;
import com.lorvetor.sdk.bridge.DebugPlugin;
import com.lorvetor.sdk.bridge.UserInfo;
import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.util.ReportUtils;
import com.lorvetor.testsupport.SdkTestRunner;
import com.reyun.sdk.ReYunGame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(SdkTestRunner.class)
public class GameTest {
    /**
     * The same stub instance the SDK talks to during the test, used here to read back stored
     * roles.
     */
    private final BackendStub backend = SdkTestRunner.backend();

    @Test
    public void enterGameReportsTheRoleAndTheAccount() throws Exception {
        // Before any login, onEnterGame only shows the not-logged-in toast and sends nothing to
        // the backend or ReYun.
        XwSDK.onEnterGame(role("12"));
        assertEquals("需要先登录哦.", ShadowToast.getTextOfLatestToast());

        Activity game = TestGame.startActivity();
        UserInfo user = TestGame.login(game);
        // Without this wait, register and login could reach ReportUtils before its init thread
        // ends and be dropped.
        TestGame.waitFor("ReYun init", () -> ReportUtils.initialized);
        XwSDK.onEnterGame(role("12"));
        // The stub keeps role level and name joined by a space, so role("12") reads back as "12
        // Hero" under server s1, role r1.
        TestGame.waitFor("role on backend", () -> "12 Hero".equals(backend.role(user.getUserId(), "s1", "r1")));
        // Lets the ReYun reports that follow the backend write arrive before the list is read.
        TestGame.settle();
        List<String> reports = ReYunGame.reported();
        // The order is fixed: ReYun init, then register and login for the first entry. The
        // accountType 10000 matches the channel id in the init line.
        assertEquals("init appId=reyun-demo-app channelId=10000", reports.get(0));
        assertTrue(reports.get(1).startsWith("register accountId=" + user.getUserId() + " accountType=10000 "));
        assertTrue(reports.get(2).startsWith("login accountId=" + user.getUserId() + " level=12 serverId=s1 role=r1"));

        // A role change updates the stored level on the backend but adds no ReYun report, as the
        // count of 4 below shows.
        XwSDK.onRoleInfoChange(role("13"));
        TestGame.waitFor("level 13", () -> "13 Hero".equals(backend.role(user.getUserId(), "s1", "r1")));

        // Logging in again and re-entering adds only one login report at level 13, not a second
        // register, so the list grows from 3 to 4.
        TestGame.login(game);
        XwSDK.onEnterGame(role("13"));
        TestGame.settle();
        reports = ReYunGame.reported();
        assertEquals(4, reports.size());
        assertTrue(reports.get(3).startsWith("login accountId=" + user.getUserId() + " level=13"));
    }

    @Test
    public void gameCallsReachThePlugin() throws Exception {
        Activity game = TestGame.startActivity();
        TestGame.login(game);
        // Swapped in after login so that only the calls below are recorded.
        RecordingPlugin plugin = new RecordingPlugin(RuntimeEnvironment.getApplication());
        SdkState.setSdkPlugin(plugin);
        XwSDK.onRoleInfoChange(role("2"));
        XwSDK.onGameEvent(7, new Bundle());
        XwSDK.onCreate(game);
        XwSDK.onStart(game);
        XwSDK.onRestart(game);
        XwSDK.onResume(game);
        XwSDK.onNewIntent(game, new Intent());
        XwSDK.onBackPressed(game);
        XwSDK.onPause(game);
        XwSDK.onStop(game);
        XwSDK.onDestroy(game);
        XwSDK.onActivityResult(game, 1, 2, null);
        TestGame.settle();
        // The lifecycle calls are recorded in call order, while role and event come last even
        // though they were called first, so those two reach the plugin only after the thread work
        // that settle waits for.
        assertEquals("[create, start, restart, resume, newIntent, back, pause, stop, destroy, result 1 2, role 2,"
                + " event 7]", plugin.calls.toString());
    }

    @Test
    public void exitConfirmEndsTheGameAndCancelDoesNot() throws Exception {
        Activity game = TestGame.startActivity();
        List<String> exits = new ArrayList<>();
        XwSDK.exitSdk(game, role("1"), () -> exits.add("exit"));
        TestGame.settle();
        // The negative button cancels: no exit callback, the activity keeps running and no exit
        // time is stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestGame.settle();
        assertTrue(exits.isEmpty());
        assertFalse(game.isFinishing());
        assertFalse(prefs().contains("key_last_exit_millis"));

        XwSDK.exitSdk(game, role("1"), () -> exits.add("exit"));
        TestGame.settle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button runs the game's exit callback, finishes the activity and writes
        // the exit time.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGame.settle();
        assertEquals(List.of("exit"), exits);
        assertTrue(game.isFinishing());
        assertTrue(prefs().getLong("key_last_exit_millis", 0) > 0);
    }

    /**
     * Opens the preferences file in which the SDK stores key_last_exit_millis.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("xiwan_setting", Context.MODE_PRIVATE);
    }

    /**
     * Only the level varies between calls; server s1 and role r1 stay the same, so backend.role
     * keeps reading the same entry.
     */
    private static RoleInfo role(String level) {
        RoleInfo role = new RoleInfo();
        role.setServerId("s1");
        role.setServerName("Server 1");
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel(level);
        return role;
    }

    /**
     * Each override appends a short token to calls, so one string comparison checks which calls
     * arrived and in what order.
     */
    static class RecordingPlugin extends DebugPlugin {
        final List<String> calls = new ArrayList<>();

        RecordingPlugin(Context context) {
            super(context);
        }

        @Override
        public void onRoleInfoChange(RoleInfo roleInfo) {
            calls.add("role " + roleInfo.getRoleLevel());
        }

        @Override
        public void onGameEvent(int gameEvent, Bundle extra) {
            calls.add("event " + gameEvent);
        }

        @Override
        public void onCreate(Activity activity) {
            calls.add("create");
        }

        @Override
        public void onStart(Activity activity) {
            calls.add("start");
        }

        @Override
        public void onRestart(Activity activity) {
            calls.add("restart");
        }

        @Override
        public void onResume(Activity activity) {
            calls.add("resume");
        }

        @Override
        public void onNewIntent(Activity activity, Intent newIntent) {
            calls.add("newIntent");
        }

        @Override
        public void onBackPressed(Activity activity) {
            calls.add("back");
        }

        @Override
        public void onPause(Activity activity) {
            calls.add("pause");
        }

        @Override
        public void onStop(Activity activity) {
            calls.add("stop");
        }

        @Override
        public void onDestroy(Activity activity) {
            calls.add("destroy");
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode + " " + resultCode);
        }
    }
}
