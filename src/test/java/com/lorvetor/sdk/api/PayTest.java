/*
 * Drives the SDK's coin payment flow end to end: each test starts a game activity, logs in through
 * TestGame, calls XwSDK.pay with an order built by payInfo, then waits for the SDK to request
 * InnerPayActivity and starts it by hand through startPayScreen. The Result listener turns
 * whichever callback arrives into one string, which the tests compare and cross-check against the
 * backend's balance and paid orders. The last test calls pay without logging in and gets only a
 * toast.
 */
package com.lorvetor.sdk.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.lorvetor.backend.BackendStub;
import com.lorvetor.sdk.TestGame;
import com.lorvetor.sdk.bridge.UserInfo;
import com.lorvetor.sdk.dialog.InnerPayActivity;
import com.lorvetor.sdk.util.ContextHolder;
import com.lorvetor.testsupport.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(SdkTestRunner.class)
public class PayTest {
    private final BackendStub backend = SdkTestRunner.backend();

    @Test
    public void payingWithCoinsTakesThemOnTheBackend() throws Exception {
        Activity game = TestGame.startActivity();
        UserInfo user = TestGame.login(game);
        Result result = new Result();
        XwSDK.pay(game, payInfo("order-6", 6), result);
        InnerPayActivity screen = startPayScreen();
        assertEquals("充值6元", ((TextView) screen.findViewById(ContextHolder.id.payPrice)).getText().toString());
        String tip = ((TextView) screen.findViewById(ContextHolder.id.payTip)).getText().toString();
        // 100 is the balance the account had after login, before any payment.
        assertTrue(tip, tip.contains("平台币余额：100 "));

        screen.findViewById(ContextHolder.id.payButton).performClick();
        // The payment result comes back asynchronously, so the test polls the listener rather than
        // reading it right after the click.
        TestGame.waitFor("pay result", () -> result.outcome != null);
        assertEquals("success", result.outcome);
        // 100 coins minus the 6-coin price gives 94, and the SDK's cached user and the backend's
        // account must both show it.
        assertEquals(94, user.getCoinNum());
        assertEquals(94, backend.coins(user.getUserId()));
        assertTrue(backend.isPaid("order-6"));
        // The pay screen closes itself after success, but not synchronously with the callback, so
        // this waits for it.
        TestGame.waitFor("pay screen closed", screen::isFinishing);
    }

    @Test
    public void shortBalanceIsRefusedWithoutDebit() throws Exception {
        Activity game = TestGame.startActivity();
        UserInfo user = TestGame.login(game);
        Result result = new Result();
        XwSDK.pay(game, payInfo("order-500", 500), result);
        startPayScreen().findViewById(ContextHolder.id.payButton).performClick();
        TestGame.waitFor("pay result", () -> result.outcome != null);
        // The price of 500 is above the 100-coin balance, and the failure message passed to
        // onPayFailed is the backend's own refusal text.
        assertEquals("failed 平台币余额不足", result.outcome);
        // The balance stays at 100 and the order stays unpaid, so a refused payment debits
        // nothing.
        assertEquals(100, backend.coins(user.getUserId()));
        assertFalse(backend.isPaid("order-500"));
    }

    @Test
    public void closingThePayScreenCancels() throws Exception {
        Activity game = TestGame.startActivity();
        TestGame.login(game);
        Result result = new Result();
        XwSDK.pay(game, payInfo("order-1", 1), result);
        InnerPayActivity screen = startPayScreen();
        screen.findViewById(ContextHolder.id.payClose).performClick();
        // Runs the queued main-thread work so the close click has reached the listener before the
        // checks.
        TestGame.settle();
        assertEquals("cancel", result.outcome);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payBeforeLoginOnlyShowsItsToast() throws Exception {
        Activity game = TestGame.startActivity();
        Result result = new Result();
        XwSDK.pay(game, payInfo("order-2", 2), result);
        TestGame.settle();
        assertEquals("支付需要先登录哦.", ShadowToast.getTextOfLatestToast());
        // No activity was started, so no pay screen opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(result.outcome);
    }

    private InnerPayActivity startPayScreen() throws InterruptedException {
        // peek leaves the queued start in place so that TestGame.startNext can then build that
        // activity as an InnerPayActivity.
        TestGame.waitFor("pay screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return TestGame.startNext(InnerPayActivity.class);
    }

    /**
     * The server and role values are the same in every test; only the order id and price differ.
     */
    private static PayInfo payInfo(String orderId, int price) {
        PayInfo info = new PayInfo();
        info.setOrderId(orderId);
        info.setPrice(price);
        info.setServerId("s1");
        info.setRoleId("r1");
        info.setRoleName("Hero");
        return info;
    }

    static class Result implements OnPayListener {
        /**
         * volatile so that a value set by a callback on another thread is seen by the polling test
         * thread.
         */
        volatile String outcome;

        @Override
        public void onPaySuccess() {
            outcome = "success";
        }

        @Override
        public void onPayFailed(String msg) {
            outcome = "failed " + msg;
        }

        @Override
        public void onPayCancel() {
            outcome = "cancel";
        }
    }
}
