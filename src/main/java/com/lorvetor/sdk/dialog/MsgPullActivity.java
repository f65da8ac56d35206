/*
 * Shows a pushed message from the "key_msginfo" extra in the base dialog, choosing a layout by
 * msgType: "1" is a notice, "2" a download prompt for another app, and "3" a download prompt that
 * may be forced. Buttons record the message id in SettingsStore's handled-id list. Each show
 * method finishes at once for an already recorded id unless showType is 2; forced type 3 messages
 * also show regardless. When needForceDown is 1, the back key is blocked and the exit buttons kill
 * the process.
 */
package com.lorvetor.sdk.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.model.PushMessage;
import com.lorvetor.sdk.util.AppUtils;
import com.lorvetor.sdk.util.ContextHolder;
import com.lorvetor.sdk.storage.SettingsStore;

// 通用消息界面
public class MsgPullActivity extends AbsDialogActivity {
	private PushMessage msgInfo;
	private TextView contentText;

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(ContextHolder.layout.msgContent, null);
		contentText = view.findViewById(ContextHolder.id.msgContentText);
		contentText.setGravity(Gravity.LEFT);
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgInfo = (PushMessage) getIntent().getSerializableExtra("key_msginfo");
		// isFinishing is true when the base finished because the SDK was not initialised; the
		// dialog views are null then.
		if (msgInfo != null && !isFinishing()) {
			String msgtype = msgInfo.msgType;
			if ("1".equals(msgtype)) {

				showNoticeDialog();

			} else if ("2".equals(msgtype)) {

				showDownloadDialog();

			} else if ("3".equals(msgtype)) {

				showForceDialog();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	private void showNoticeDialog() {
		final String msgid = msgInfo.msgId;
		// A recorded id skips the notice, but showType 2 shows it every time.
		if (msgInfo.showType != 2 && SettingsStore.getInstance().hasPushMsgId(msgid)) {
			finish();
			return;
		}
		setDialogTitle(msgInfo.title);
		contentText.setText(Html.fromHtml(msgInfo.content));
		contentText.setMovementMethod(LinkMovementMethod.getInstance());
		// The cancel button and button layout are hidden, leaving only OK with the listener below.
		setButtonsVisible(false);
		// A forced notice's OK button records the id, finishes stopped activities and kills this
		// process instead of returning to the app.
		boolean isforce = msgInfo.needForceDown == 1;
		if (!isforce) {
			setOkText("知道了");
			setOkListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsStore.getInstance().addPushMsgId(msgid);
				}
			});
		} else {
			setOkText("退出游戏");
			setOkListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsStore.getInstance().addPushMsgId(msgid);

					AppUtils.finishStoppedActivities();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		}
	}

	private void showDownloadDialog() {
		final String msgid = msgInfo.msgId;
		int showtype = msgInfo.showType;
		final String packageName = msgInfo.packageName;
		boolean isAppInstall = AppUtils.isPackageInstalled(getBaseContext(), packageName);
		// Nothing is shown while the package is installed. For example, a missing package with
		// showType 1 and an unrecorded id shows the dialog.
		if (!isAppInstall && (showtype == 2 || !SettingsStore.getInstance().hasPushMsgId(msgid))) {
			setDialogTitle(msgInfo.title);
			contentText.setText(Html.fromHtml(msgInfo.content));
			contentText.setMovementMethod(LinkMovementMethod.getInstance());
			setOkText("我要下载");
			setOkListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsStore.getInstance().addPushMsgId(msgid);
					AppUtils.openUrl(getBaseContext(), msgInfo.downloadUrl);
				}
			});
			// Declining also records the id, so later pushes of the same id are suppressed unless
			// showType is 2.
			setCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsStore.getInstance().addPushMsgId(msgid);
				}
			});
		} else {
			finish();
		}
	}

	private void showForceDialog() {
		final String msgid = msgInfo.msgId;
		int showtype = msgInfo.showType;
		boolean isforce = msgInfo.needForceDown == 1;
		// A forced message shows even after its id has been recorded.
		if (showtype == 2 || !SettingsStore.getInstance().hasPushMsgId(msgid) || isforce) {
			setDialogTitle(msgInfo.title);
			contentText.setText(Html.fromHtml(msgInfo.content));
			contentText.setMovementMethod(LinkMovementMethod.getInstance());
			setOkText("我要下载");
			// When forced, auto-dismiss is off, so the dialog stays open after the download link
			// is opened.
			setOkAction(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsStore.getInstance().addPushMsgId(msgid);
					AppUtils.openUrl(getBaseContext(), msgInfo.downloadUrl);
				}
			}, !isforce);
			if (isforce) {
				setCancelText("退出游戏");
				setCancelAction(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SettingsStore.getInstance().addPushMsgId(msgid);
						AppUtils.finishStoppedActivities();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, !isforce);
			} else {
				// When not forced, cancel is hidden, and OK opens the link and then closes the
				// dialog.
				setButtonsVisible(false);
			}
		} else {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume and changes only the height: 80% of the screen height in landscape
		// and 50% otherwise, so a 1080 px tall landscape screen gives 864 px.
		if(SdkState.getOrientation()==LinearLayout.HORIZONTAL){
			setSizePercent(-1, 0.8d);
		}else{
			setSizePercent(-1, 0.5d);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Blocks back for any message type marked forced.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& msgInfo != null
				&& msgInfo.needForceDown == 1) {
			// 如果是强制更新时，不给推出
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
