/*
 * Plays one game session against the SDK, standing in for the player's taps. The steps run in
 * order: login, entering the game, one payment, a role change, logout, and exit. Each step starts
 * an SDK call and then blocks in waitFor until that step's callback sets done. The SDK's callbacks
 * and the test loop share only the volatile done flag, which is cleared before each step. The
 * SDK's own screens are driven by hand: the pay screen is built from the intent it tried to start,
 * and the exit dialog's confirm button is clicked.
 */
package com.lorvetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.lorvetor.sdk.api.OnLoginListener;
import com.lorvetor.sdk.api.OnPayListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.api.XwSDK;
import com.lorvetor.sdk.bridge.UserInfo;
import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.dialog.InnerPayActivity;
import com.lorvetor.testsupport.SdkTestRunner;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An example game, hosted by Robolectric with the manifest's XwApplication and the backend
 * stand-in: it uses the SDK as XwSDK's class comment says, and taps for the player.
 * Run it with: mvn -q -Pexample test
 */
@RunWith(SdkTestRunner.class)
public class ExampleGame {
    /**
     * The application that the test runner built; its shadow records the permissions granted and
     * the activities started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by whichever callback ends the current step and read by the waiting loop, so it is
     * volatile. It must be reset to false before each new step, or waitFor returns at once.
     */
    private volatile boolean done;

    @Test
    public void play() throws Exception {
        // The host activity passed to every SDK call below.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before login so that any logout the SDK starts by itself is printed.
        XwSDK.setOnSdkLogoutListener(extra -> say("SDK logout"));

        // the player allows what the login asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        XwSDK.login(game, new OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo user) {
                say("login: user id " + user.getUserId() + ", new user " + user.isNewUser() + ", balance "
                        + user.getCoinNum());
                done = true;
            }

            @Override
            public void onLoginFailed(String msg) {
                say("login failed: " + msg);
                done = true;
            }
        });
        // Login answers on the main thread, so waiting has to keep idling the main looper;
        // sleeping alone would never run the callback.
        waitFor(() -> done);

        RoleInfo role = new RoleInfo();
        role.setServerId("s1");
        role.setServerName("Server 1");
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("12");
        XwSDK.onEnterGame(role);
        say("entered the game as " + role);

        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId("example-order-1");
        payInfo.setPrice(6);
        payInfo.setServerId("s1");
        payInfo.setRoleId("r1");
        payInfo.setRoleName("Hero");
        // Still true from login; without this reset the pay step would not wait at all.
        done = false;
        XwSDK.pay(game, payInfo, new OnPayListener() {
            @Override
            public void onPaySuccess() {
                say("pay: success, balance " + SdkState.getCurrentUser().getCoinNum());
                done = true;
            }

            @Override
            public void onPayFailed(String msg) {
                say("pay: failed " + msg);
                done = true;
            }

            @Override
            public void onPayCancel() {
                say("pay: cancelled");
                done = true;
            }
        });
        // pay starts its screen with startActivity, which Robolectric only records. The test waits
        // for that intent, using peek so the intent is not yet consumed.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the recorded intent, so its payParams extra reaches the
        // screen built here.
        InnerPayActivity payScreen = Robolectric.buildActivity(InnerPayActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Clicking the pay button plays the player's confirmation, which ends in one of the three
        // pay callbacks.
        payScreen.findViewById(com.lorvetor.sdk.util.ContextHolder.id.payButton).performClick();
        waitFor(() -> done);

        role.setRoleLevel("13");
        XwSDK.onRoleInfoChange(role);
        say("role level now " + role.getRoleLevel());

        done = false;
        XwSDK.logout(game, extra -> {
            say("logout: logged in " + XwSDK.isLogin());
            done = true;
        });
        waitFor(() -> done);

        done = false;
        XwSDK.exitSdk(game, role, () -> {
            say("onSdkExit");
            done = true;
        });
        // Idling first lets the exit dialog be shown, so that getLatestAlertDialog finds it.
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button confirms leaving the game, which should lead to onSdkExit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> done);
    }

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Runs the main looper and sleeps 10 ms per round, for at most 1000 rounds (about 10 seconds
     * plus idle time). It returns afterwards whether or not the condition holds, so a step that
     * never answers does not fail here.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
