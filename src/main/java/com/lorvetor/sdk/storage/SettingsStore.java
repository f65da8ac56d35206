/*
 * Singleton over a named preferences store that holds the debug login name and password, the last
 * pay-type index, an app id and an ad app key, and the comma-joined list of handled push message
 * ids. getInstance builds it from SdkState's app context on the first call, so that context must
 * be set before then.
 */
package com.lorvetor.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.util.Logger;

public class SettingsStore extends PrefsBase {
	private static SettingsStore instance;

	public SettingsStore(Context context, String prefname) {
		super(context, prefname);
	}

	public static synchronized SettingsStore getInstance() {
		if (instance == null) {
			Context context = SdkState.getAppContext();
			String name = "xiwan_setting";
			instance = new SettingsStore(context, name);
		}
		return instance;
	}

	public String getDebugUserName() {
		return getString("debug_user_name", "");
	}

	public void setDebugUserName(String debugUserName) {
		putString("debug_user_name", debugUserName);
	}

	public String getDebugUserPwd() {
		return getString("debug_user_pwd", "");
	}

	public void setDebugUserPwd(String pwd) {
		putString("debug_user_pwd", pwd);
	}

	// 多条消息ID列表 xxx,xxx,xxx,...
	public String getPushMsgIdList() {
		return getString("xw_push_msg_id_list", "");
	}

	/**
	 * Empty and already recorded ids are ignored. For example, adding "c" to "a,b" stores "a,b,c".
	 * An id must not contain a comma, because hasPushMsgId splits the list on commas.
	 */
	public void addPushMsgId(String msgId) {
		if (!TextUtils.isEmpty(msgId) && !hasPushMsgId(msgId)) {
			String oldMsgIdList = getPushMsgIdList();
			String newMsgIdList;
			if (TextUtils.isEmpty(oldMsgIdList)) {
				newMsgIdList = msgId;
			} else {
				newMsgIdList = oldMsgIdList + "," + msgId;
			}
			putString("xw_push_msg_id_list", newMsgIdList);
		}
	}

	/**
	 * Matches whole entries only, so "12" is not found in "123,45". msgId must not be null,
	 * because equals is called on it.
	 */
	public boolean hasPushMsgId(String msgId) {
		String msgIdList = getPushMsgIdList();
		if (TextUtils.isEmpty(msgIdList)) {
			return false;
		}
		String[] msgIds = msgIdList.split(",");
		for (String mid : msgIds) {
			if (msgId.equals(mid)) {
				return true;
			}
		}
		return false;
	}

	public int getLastPayType() {
		// Returns -1 when no pay type has been stored yet.
		return getInt("xw_last_index", -1);
	}

	public void setLastPayType(int lastPayType) {
		Logger.debug("--setLastPayType="+lastPayType);
		putInt("xw_last_index", lastPayType);
	}
	
	public void setReyunAppId(String appId){
		putString("xw_reyun_appid", appId);
	}
	
	public String getReyunAppId(){
		return getString("xw_reyun_appid", "");
	}
	
	public void setReyunAdAppKey(String appkey){
		putString("xw_reyun_ad_appkey", appkey);
	}
	public String getReyunAdAppKey(){
		return getString("xw_reyun_ad_appkey", "");
	}

}
