/*
 * Runs XwSDK's login paths against the backend stub: account login, a repeated login, logout,
 * loginSingle with the game's uid, a backend refusal, an unreachable backend, and refused
 * permissions. TestGame.login fails the test on any login failure, while Recorder stores the
 * failure message so that the failure cases can assert on it.
 */
package com.lorvetor.sdk.api;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lorvetor.sdk.TestGame;
import com.lorvetor.sdk.bridge.UserInfo;
import com.lorvetor.sdk.permission.PermissionActivity;
import com.lorvetor.sdk.storage.ConfigStore;
import com.lorvetor.testsupport.SdkTestRunner;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SdkTestRunner.class)
public class LoginTest {

    @Test
    public void loginGivesTheBackendsUserThenLogoutEndsIt() throws Exception {
        Activity game = TestGame.startActivity();
        List<Object> loggedOut = new ArrayList<>();
        XwSDK.setOnSdkLogoutListener(loggedOut::add);

        UserInfo first = TestGame.login(game);
        // The user id is the channel prefix 10000_ followed by the uuid that ConfigStore keeps,
        // and the user name repeats it.
        assertEquals("10000_" + ConfigStore.getInstance().getUuid(), first.getUserId());
        assertEquals(first.getUserId(), first.getUserName());
        assertTrue(first.isNewUser());
        assertEquals(100, first.getCoinNum());
        assertTrue(XwSDK.isLogin());

        // Logging in again on the same device returns the same id, but the user is no longer new.
        UserInfo again = TestGame.login(game);
        assertEquals(first.getUserId(), again.getUserId());
        assertFalse(again.isNewUser());

        List<Object> logoutCalls = new ArrayList<>();
        // The logout listener is called exactly once, and isLogin turns false.
        XwSDK.logout(game, logoutCalls::add);
        TestGame.settle();
        assertFalse(XwSDK.isLogin());
        assertEquals(1, logoutCalls.size());
    }

    @Test
    public void loginSingleUsesTheGamesUid() throws Exception {
        Activity game = TestGame.startActivity();
        TestGame.allowPermissions();
        UserInfo[] user = new UserInfo[1];
        XwSDK.loginSingle(game, "player-7", new Recorder() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                user[0] = userInfo;
            }
        });
        TestGame.waitFor("login", () -> user[0] != null);
        // loginSingle builds the id from the uid the game passes in, so player-7 becomes
        // 10000_player-7.
        assertEquals("10000_player-7", user[0].getUserId());
    }

    @Test
    public void failedVerifyAndUnreachableBackendGiveLoginFailed() throws Exception {
        Activity game = TestGame.startActivity();
        TestGame.allowPermissions();
        String proxyPort = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port. The server answers every path with one reply
        // carrying cmd 1101, code 0 and a message.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] reply = "[{\"cmd\":1101,\"code\":0,\"message\":\"account locked\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        refusing.start();
        try {
            // Pointing http.proxyPort at the local server sends the SDK's requests there instead
            // of to the stub.
            System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
            Recorder refused = new Recorder();
            XwSDK.login(game, refused);
            TestGame.waitFor("refusal", () -> refused.failure != null);
            // The reply's message reaches onLoginFailed unchanged.
            assertEquals("account locked", refused.failure);

            // With the server stopped, the next request cannot connect; the test only requires
            // some non-empty failure message and no login.
            refusing.stop(0);
            Recorder unreachable = new Recorder();
            XwSDK.login(game, unreachable);
            TestGame.waitFor("failure", () -> unreachable.failure != null);
            assertFalse(unreachable.failure.isEmpty());
            assertFalse(XwSDK.isLogin());
        } finally {
            // Restores the stub's proxy port so that later tests reach it again.
            System.setProperty("http.proxyPort", proxyPort);
            refusing.stop(0);
        }
    }

    @Test
    public void deniedPermissionsGiveLoginFailed() throws Exception {
        Activity game = TestGame.startActivity();
        Recorder listener = new Recorder();
        XwSDK.login(game, listener);
        // Without allowPermissions, login first starts PermissionActivity; a denial there must
        // fail the login without reaching the backend.
        deny(TestGame.startNext(PermissionActivity.class));
        assertNotNull(listener.failure);
        assertFalse(XwSDK.isLogin());

        Recorder single = new Recorder();
        XwSDK.loginSingle(game, "player-7", single);
        deny(TestGame.startNext(PermissionActivity.class));
        assertNotNull(single.failure);
        assertFalse(XwSDK.isLogin());
    }

    /**
     * Answers the activity as Android would after the player refuses READ_PHONE_STATE, then checks
     * that the activity closes itself.
     */
    private static void deny(PermissionActivity asking) throws InterruptedException {
        asking.onRequestPermissionsResult(0x5e, new String[]{"android.permission.READ_PHONE_STATE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        TestGame.settle();
        assertTrue(asking.isFinishing());
    }

    /**
     * Keeps only the last failure message; it is volatile because onLoginFailed can run on a
     * thread other than the one polling in waitFor.
     */
    static class Recorder implements OnLoginListener {
        volatile String failure;

        @Override
        public void onLoginSuccess(UserInfo userInfo) {
        }

        @Override
        public void onLoginFailed(String msg) {
            failure = msg;
        }
    }
}
