/*
 * Holds one user's account data as a Serializable bean: ids, two tokens, names, sex, avatar URL,
 * bound phone, a new-user flag, a platform-coin count and an optional Bundle of extras. Apart from
 * getCoinNumStr and toString, every member is a plain getter or setter. toString renders most
 * fields as a JSON object string.
 */
package com.lorvetor.sdk.bridge;

import android.os.Bundle;

import com.lorvetor.sdk.util.AppUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONObject;

public class UserInfo implements Serializable {
	/**
	 * These are the values meant for sex; its default of 0 matches neither of them.
	 */
	public static final int SEX_WOMEN = 1;
	public static final int SEX_MEN = 2;
	/**
	 * sid has no default, so it stays null until setSid is called. The other strings start as ""
	 * and userId starts as "0".
	 */
	private String sid;
	private String userId = "0";
	private String token = "";
	private String userName = "";
	private String nickName = "";
	private String unixTime = "";
	private String tokenInner = "";
	/**
	 * 用户性别,1:女(SEX_WOMEN)，2:男(SEX_MEN)
	 */
	private int sex = 0;
	// 用户头像
	private String userHeadUrl = "";
	// 用户绑定的手机号
	private String bindPhoneNum = "";
	private boolean isNewUser;

	/**
	 * Stored as a whole number of coins, so fractional balances cannot be held.
	 */
	private int coinNum;// 平台币
	/**
	 * May be null; toString writes "" for it in that case.
	 */
	private Bundle extra;

	public UserInfo() {
	}

	/**
	 * Sets only the id and the token; every other field keeps its default.
	 */
	public UserInfo(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUnixTime() {
		return unixTime;
	}

	public void setUnixTime(String unixTime) {
		this.unixTime = unixTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return the tokenInner
	 */
	public String getTokenInner() {
		return tokenInner;
	}

	/**
	 * @param tokenInner
	 *            the tokenInner to set
	 */
	public void setTokenInner(String tokenInner) {
		this.tokenInner = tokenInner;
	}

	/**
	 * @return the sex
	 */
	public int getSex() {
		return sex;
	}

	/**
	 * @param sex
	 *            the sex to set
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBindPhoneNum() {
		return bindPhoneNum;
	}

	public void setBindPhoneNum(String bindPhoneNum) {
		this.bindPhoneNum = bindPhoneNum;
	}

	public String getUserHeadUrl() {
		return userHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getCoinNum() {
		return coinNum;
	}

	/**
	 * For an int, the ",###.##" pattern only adds grouping and never prints decimals, so 1234567
	 * becomes "1,234,567" with the default locale's separator. A new formatter is built on each
	 * call, so no instance is shared between threads.
	 */
	public String getCoinNumStr() {
		NumberFormat nf = new DecimalFormat(",###.##");
		return nf.format(coinNum);
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public boolean isNewUser() {
		return isNewUser;
	}

	public void setNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}

	public Bundle getExtra() {
		return extra;
	}

	public void setExtra(Bundle extra) {
		this.extra = extra;
	}

	@Override
	public String toString() {
		// The JSON keys differ from the field names, and a null string is written as "". coinNum
		// is not included. If any put or bundleToString call throws, the result falls back to
		// Object.toString.
		try {
			JSONObject data = new JSONObject();
			data.put("sid", sid == null ? "" : sid);
			data.put("userid", userId == null ? "" : userId);
			data.put("username", userName == null ? "" : userName);
			data.put("token", token == null ? "" : token);
			data.put("tokenInner", tokenInner == null ? "" : tokenInner);
			data.put("nickname", nickName == null ? "" : nickName);
			data.put("headurl", userHeadUrl == null ? "" : userHeadUrl);
			data.put("sex", sex);
			data.put("phone", bindPhoneNum == null ? "" : bindPhoneNum);
			data.put("isnewuser", isNewUser);
			data.put("extra", extra == null ? "" : AppUtils.bundleToString(extra));
			return data.toString();
		} catch (Exception e) {
			return super.toString();
		}
	}
}
