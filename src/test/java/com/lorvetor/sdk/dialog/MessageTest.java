/*
 * Covers the messages the SDK pulls from the backend at application start and shows in
 * MsgPullActivity, chosen by their msgtype. serve puts one message into the backend's operator
 * data, and nextStart reruns app.onCreate, waits for the SDK to request an activity, and starts it
 * as a MsgPullActivity. The tests check titles, button texts and actions, the read ids kept in
 * SettingsStore, and that an activity with nothing to show finishes at once.
 */
package com.lorvetor.sdk.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.lorvetor.sdk.TestGame;
import com.lorvetor.sdk.model.PushMessage;
import com.lorvetor.sdk.storage.SettingsStore;
import com.lorvetor.sdk.util.ContextHolder;
import com.lorvetor.testsupport.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(SdkTestRunner.class)
public class MessageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void noticeShowsUntilReadUnlessShownEveryTime() throws Exception {
        // With showtype 1 this message is shown until it is read, and its HTML content is shown as
        // plain text, so "<b>维护</b>" reads "维护".
        serve("{\"msgtype\":\"1\",\"msgid\":\"n1\",\"time\":1,\"showtype\":1,\"title\":\"公告\",\"content\":\"<b>维护</b>\"}");
        MsgPullActivity notice = nextStart();
        assertEquals("公告", text(notice, ContextHolder.id.dialogTitle));
        assertEquals("维护", text(notice, ContextHolder.id.msgContentText));
        assertEquals("知道了", text(notice, ContextHolder.id.dialogOk));
        notice.findViewById(ContextHolder.id.dialogOk).performClick();
        assertTrue(notice.isFinishing());
        // Pressing OK records the message id as read.
        assertTrue(SettingsStore.getInstance().hasPushMsgId("n1"));
        // On the next start the activity is still requested, but it finishes at once because n1 is
        // already read.
        assertTrue(nextStart().isFinishing());

        serve("{\"msgtype\":\"1\",\"msgid\":\"n1\",\"time\":1,\"showtype\":2,\"title\":\"公告\",\"content\":\"c\"}");
        // With showtype 2 the same, already-read id is shown again.
        assertFalse(nextStart().isFinishing());
    }

    @Test
    public void forcedUpdateKeepsItsDialogUntilTheGameIsLeft() throws Exception {
        // The game activity is kept so that the quit button can be checked to finish it.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        serve("{\"msgtype\":\"3\",\"msgid\":\"u1\",\"time\":1,\"showtype\":1,\"title\":\"更新\",\"content\":\"c\","
                + "\"isforce\":1,\"filesize\":1,\"filehash\":\"h\",\"versioncode\":\"2\",\"versionname\":\"2.0\","
                + "\"packagename\":\"com.example.game\",\"downloadurl\":\"https://dl.example/game.apk\",\"icon\":\"\","
                + "\"acttype\":1}");
        game.pause().stop();
        MsgPullActivity update = nextStart();
        update.findViewById(ContextHolder.id.dialogOk).performClick();
        // OK starts a view of the download URL but leaves this dialog open.
        assertEquals("https://dl.example/game.apk",
                shadowOf(app).getNextStartedActivity().getDataString());
        // The back key is consumed and does not close the dialog, so it can only be left through
        // its buttons.
        assertTrue(update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(update.isFinishing());

        Button quit = update.findViewById(ContextHolder.id.dialogCancel);
        assertEquals("退出游戏", quit.getText().toString());
        quit.performClick();
        // The cancel button, labelled "退出游戏", finishes the game's activity.
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void appPushOffersTheDownload() throws Exception {
        serve("{\"msgtype\":\"2\",\"msgid\":\"p1\",\"time\":1,\"showtype\":1,\"title\":\"新游戏\",\"content\":\"c\","
                + "\"name\":\"G\",\"filesize\":1,\"filehash\":\"h\",\"versioncode\":\"1\",\"versionname\":\"1.0\","
                + "\"packagename\":\"com.example.other\",\"downloadurl\":\"https://dl.example/other.apk\","
                + "\"icon\":\"\",\"acttype\":1}");
        MsgPullActivity push = nextStart();
        assertEquals("我要下载", text(push, ContextHolder.id.dialogOk));
        push.findViewById(ContextHolder.id.dialogOk).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://dl.example/other.apk", download.getDataString());
        assertTrue(push.isFinishing());

        // A message with an unhandled msgType is passed directly under "key_msginfo", and the
        // activity finishes during setup.
        PushMessage unknown = new PushMessage();
        unknown.msgType = "9";
        Intent intent = new Intent(app, MsgPullActivity.class).putExtra("key_msginfo", unknown);
        assertTrue(Robolectric.buildActivity(MsgPullActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    @Config(application = Application.class)
    public void messageBeforeTheSdkStartsFinishesQuietly() {
        PushMessage notice = new PushMessage();
        notice.msgType = "1";
        Intent intent = new Intent(app, MsgPullActivity.class).putExtra("key_msginfo", notice);
        // Only create() is run, since the activity finishes inside onCreate.
        MsgPullActivity activity = Robolectric.buildActivity(MsgPullActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        // Android fails the start of an activity whose onCreate skipped super.onCreate
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mCalled"));
    }

    /** The backend has this message for the game; the next start asks for it. */
    private void serve(String message) {
        SdkTestRunner.backend().setOperatorData("{\"messages\":[" + message + "]}");
    }

    private MsgPullActivity nextStart() throws Exception {
        // Earlier starts are cleared so that the wait below only sees the start caused by this
        // onCreate.
        shadowOf(app).clearNextStartedActivities();
        app.onCreate();
        // The message is pulled in the background, so the start request appears some time after
        // onCreate returns.
        TestGame.waitFor("message", () -> shadowOf(app).peekNextStartedActivity() != null);
        return TestGame.startNext(MsgPullActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
