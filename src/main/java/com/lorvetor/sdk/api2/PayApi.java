/*
 * Sends a payment order request to the SDK server and returns the server's order details as an
 * AbsSDKPlugin.PayResponse. pay packs its arguments under command 1201 into a single-entry request
 * list and runs it through HttpClient with a PayResponseParser. It then has the parser fill a new
 * PayResponse. The parser accepts the entry for command 1201 only when its code is 1 and it
 * carries a non-empty orderid.
 */
package com.lorvetor.sdk.api2;

import android.text.TextUtils;

import com.lorvetor.sdk.base.BaseRequest;
import com.lorvetor.sdk.base.BaseResponseParser;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.core.ApiUrls;
import com.lorvetor.sdk.net.HttpClient;
import com.lorvetor.sdk.net.ResponseHandler;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付相关的接口.
 * 
 * */
public class PayApi {
	
	/**
	 * Every String argument must be non-null, because Hashtable.put throws NullPointerException on
	 * a null value and these puts run outside the try block. Returns null if the network call or
	 * filling throws.
	 */
	public AbsSDKPlugin.PayResponse pay(String userid, long appid, int money, String apporderid, String serverid, String role, String rolename, String ext, String infojson, int lastPayType, int isAliPayInstall, int isWeixinInstall){
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 1201);
		params.put("userid", userid);
		params.put("appid", appid);
		params.put("money", money);
		params.put("apporderid", apporderid);
		params.put("serverid", serverid);
		params.put("role", role);
		params.put("rolename", rolename);
		params.put("ext", ext);
		params.put("infojson", infojson);
		// The last pay type and the two install flags are sent under the short keys lpt, ai and
		// wi.
		params.put("lpt", lastPayType);
		params.put("ai", isAliPayInstall);
		params.put("wi", isWeixinInstall);
		requestList.add(params);
		
		BaseRequest req = new PayRequest();
		ResponseHandler resp = new PayResponseParser();
		req.setRequestList(requestList);
		try {
			HttpClient.execute(req, resp);
			AbsSDKPlugin.PayResponse respObj = new AbsSDKPlugin.PayResponse();
			resp.fillResponse(respObj);
			return respObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	// ---------------------------内部类--------------------------------------------------
	class PayRequest extends BaseRequest{
		@Override
		public String getUrl() {
			if(TextUtils.isEmpty(url)){
				url = ApiUrls.baseUrl;
			}
			return url;
		}
	}
	
	class PayResponseParser extends BaseResponseParser<AbsSDKPlugin.PayResponse>{
		@Override
		protected void parseResponse(AbsSDKPlugin.PayResponse outRespObj, String respJsonStr) {
			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					final int cmd = jsonObj.getInt("cmd");
					final int code = jsonObj.getInt("code");
					final String msg = jsonObj.getString("message");
					
					if(cmd == 1201){
						if(code != 1){
							outRespObj.setSuccess(false);
							outRespObj.setMsg(msg);
							return;
						}
						
						// orderid, channelorderid and paydata are required, and getString throws
						// when one is absent, which the catch turns into a failed result. ext and
						// flag fall back to empty strings through optString.
						final JSONObject data = jsonObj.getJSONObject("data");
						final String orderid = data.getString("orderid");
						final String channelorderid = data.getString("channelorderid");
						final String paydata = data.getString("paydata");
						final String ext = data.optString("ext");
						final String flagMsg = data.optString("flag");
						
						// The fields are stored before the orderid check, so a response rejected
						// for an empty orderid still carries them.
						outRespObj.setOrderId(orderid);
						outRespObj.setChannelOrderId(channelorderid);
						outRespObj.setPayData(paydata);
						outRespObj.setExt(ext);
						outRespObj.setFlagMsg(flagMsg);

						if(TextUtils.isEmpty(orderid)){
							outRespObj.setSuccess(false);
							outRespObj.setMsg("orderid为空");
							return;
						}
					}
				}
				// Reached when no entry failed. This includes an array with no entry for 1201 at
				// all, so an empty array yields success with no order fields set.
				outRespObj.setSuccess(true);
			} catch (Exception e) {
				e.printStackTrace();
				outRespObj.setSuccess(false);
			}
		}
	}
}
