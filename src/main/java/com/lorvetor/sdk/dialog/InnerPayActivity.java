/*
 * Debug-mode payment screen that pays for a PayInfo order with platform coins. onCreate reads the
 * order from the "payParams" extra, shows the price and the current user's coin balance, and wires
 * up the close and pay buttons. Pressing pay sets paying, disables the button and calls
 * startPayRequest. On a background thread, that method waits one second, sends a cmd 203 request
 * through DebugPlugin and parses the reply. It updates the user's coin count on success, reports
 * success or failure to DebugPlugin and ends through finishWithMessage. While paying is true,
 * close and back only show a wait toast. Otherwise they report a cancel.
 */
package com.lorvetor.sdk.dialog;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.bridge.DebugPlugin;
import com.lorvetor.sdk.util.ContextHolder;
import com.lorvetor.sdk.util.TextCodec;
import com.lorvetor.sdk.util.ToastUtil;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class InnerPayActivity extends Activity {
	private ImageView closeButton;
	private Button payButton;
	private TextView tipText;
	private TextView titleText;
	private ImageView logoImage;
	private TextView priceText;
	private PayInfo payInfo;
	/**
	 * Set to true once on the UI thread and never reset, because every outcome finishes the
	 * activity.
	 */
	private boolean paying;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// SDK调试 插件模式使用
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(ContextHolder.layout.innerPay);
		// The extra must be present: payInfo is used without a null check a few lines below.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payParams");
		closeButton = findViewById(ContextHolder.id.payClose);
		titleText = findViewById(ContextHolder.id.payTitle);
		logoImage = findViewById(ContextHolder.id.payLogo);
		priceText = findViewById(ContextHolder.id.payPrice);
		tipText = findViewById(ContextHolder.id.payTip);
		payButton = findViewById(ContextHolder.id.payButton);
		// 部分元素显示
		titleText.setText("游戏充值");
		payButton.setText("使用平台币支付");
		logoImage.setVisibility(View.INVISIBLE);
		priceText.setText("充值"+payInfo.getPrice()+"元");
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (paying) {
					Toast.makeText(getBaseContext(), "正在支付中，请稍候..", Toast.LENGTH_SHORT).show();
				} else {
					DebugPlugin.notifyPayCancel();
					finish();
				}
			}
		});
		// This needs a current user, unlike the success branch further down, which checks for
		// null.
		String balanceTip = "3、平台币余额：<font color='red'>"+SdkState.getCurrentUser().getCoinNum()+"</font> "+"个<br /><br />";
		// The price in yuan equals the coins needed, 1:1, so a price of 6 reads as 6 yuan needing
		// 6 coins.
		String confirmTip = "你将支付" + payInfo.getPrice() + "元(需" + payInfo.getPrice() + "平台币)，确定支付吗？";
		tipText.setText(Html.fromHtml("温馨提示<br />"
				+ "1、调式模式将使用平台币支付<br />"
				+ "2、平台币不足时，请联系运营发放<br />"
				+ balanceTip 
				+confirmTip));
		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (paying) {
					return;
				}
				// The flag is set before anything else, so a second tap returns early and cannot
				// start a second request thread.
				paying = true;
				payButton.setText("正在支付，请稍候..");
				payButton.setEnabled(false);
				startPayRequest();
			}
		});
	}

	void startPayRequest() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 模拟延迟
					Thread.sleep(1000);
					// 支付请求
					String username = SdkState.getUserName();
					// Only the token is encoded before sending; the username goes as stored.
					String token = TextCodec.encode(SdkState.getToken());
					long appid = DebugPlugin.getAppId();
					int coinNum = payInfo.getPrice();
					int target = 1;// 支付方式 1为平台币
					String apporderid = payInfo.getServerPayData();
					String serverId = payInfo.getServerId();
					String role = payInfo.getRoleId();
					String roleName = payInfo.getRoleName();
					String ext = payInfo.getExt();
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					params.put("cmd", 203);
					params.put("username", username);
					params.put("token", token);
					params.put("appid", appid);
					params.put("target", target);
					params.put("coin", coinNum);
					params.put("apporderid", apporderid);
					params.put("serverid", serverId);
					params.put("role", role);
					params.put("rolename", roleName);
					// Hashtable throws on a null value, so ext is added only when non-empty. A
					// null in any other field here throws and ends in the catch below.
					if(!TextUtils.isEmpty(ext)){
						params.put("ext", ext);
					}
					String respJsonStr = DebugPlugin.httpRequest(params);
					// The response is a JSON array. The first entry with cmd 203 decides the
					// result, and code 1 means success. A response without one is a failure.
					JSONArray jsonArray = new JSONArray(respJsonStr);
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						// Every entry must have cmd, code and message, including entries that are
						// not cmd 203. A missing key throws JSONException and is handled as a
						// failure.
						int cmd = jsonObj.getInt("cmd");
						int code = jsonObj.getInt("code");
						String msg = jsonObj.getString("message");
						if (cmd == 203) {
							if (code == 1) {
								JSONObject data = jsonObj.getJSONObject("data");
								int newCoinNum = data.getInt("coin");
								// A coin value of -1 leaves the cached balance unchanged.
								if (newCoinNum != -1 && SdkState.getCurrentUser() != null) {
									SdkState.getCurrentUser().setCoinNum(newCoinNum);
								}
								DebugPlugin.notifyPaySuccess();
								finishWithMessage("支付成功.", InnerPayActivity.this);
							} else {
								DebugPlugin.notifyPayFailed(msg);
								finishWithMessage(msg, InnerPayActivity.this);
							}
							// Only the first cmd 203 entry is used; any later entries are ignored.
							return;
						}
					}
					throw new Exception("支付结果缺失.");
				} catch (Exception e) {
					e.printStackTrace();
					DebugPlugin.notifyPayFailed(e.getMessage());
					// DebugPlugin receives the exception's message, which can be null, while the
					// user sees a generic failure text.
					finishWithMessage("支付失败.", InnerPayActivity.this);
				}
			}
		}).start();
	}

	/**
	 * This is called from the worker thread, so finish is posted through
	 * DebugPlugin.runOnUiThread. The activity is passed in because inside the Runnable, this
	 * refers to the Runnable itself.
	 */
	void finishWithMessage(String msg, final Activity activity) {
		ToastUtil.show(msg);
		DebugPlugin.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Returning true consumes the back key while paying. Otherwise a cancel is reported
			// and super handles the key, which by default finishes the activity.
			if (paying) {
				Toast.makeText(getBaseContext(), "正在支付中，请稍候..", Toast.LENGTH_SHORT).show();
				return true;
			} else {
				DebugPlugin.notifyPayCancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
