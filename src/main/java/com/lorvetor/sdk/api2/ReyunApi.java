/*
 * Fetches two configuration values, an app id and an ad app key, from the SDK server with command
 * 1301 and returns them in a ReyunConfigResult. getReyunConfig sends a single-entry request list
 * through HttpClient.execute with an extra true argument, then has a ReyunResponseParser fill a
 * new result. The parser takes the first entry for 1301, turns textual "null" values into empty
 * strings and stores both values.
 */
package com.lorvetor.sdk.api2;

import android.text.TextUtils;

import com.lorvetor.sdk.base.BaseRequest;
import com.lorvetor.sdk.base.BaseResponse;
import com.lorvetor.sdk.base.BaseResponseParser;
import com.lorvetor.sdk.core.ApiUrls;
import com.lorvetor.sdk.net.HttpClient;
import com.lorvetor.sdk.net.ResponseHandler;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于获取热云appid和adappkey的接口.
 * 
 * */
public class ReyunApi {
	
	/**
	 * Returns null when the network call or filling throws; the request carries only the command
	 * code.
	 */
	public ReyunConfigResult getReyunConfig(){
		ArrayList<Hashtable<String,Object>> requestList = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 1301);
		requestList.add(params);
		
		BaseRequest req = new ReyunRequest();
		ResponseHandler resp = new ReyunResponseParser();
		req.setRequestList(requestList);
		try {
			HttpClient.execute(req, resp, true);
			ReyunConfigResult respObj = new ReyunConfigResult();
			resp.fillResponse(respObj);
			return respObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	//------------------------内部类-------------
	
	class ReyunRequest extends BaseRequest{
		@Override
		public String getUrl() {
			if(TextUtils.isEmpty(url)){
				url = ApiUrls.baseUrl;
			}
			return url;
		}
	}
	
	class ReyunResponseParser extends BaseResponseParser<ReyunConfigResult>{
		@Override
		protected void parseResponse(ReyunConfigResult outRespObj, String respJsonStr) {
			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				int size = jsonArray.length();
				for(int i=0;i<size;i++){
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					final int cmd = jsonObj.getInt("cmd");
					final int code = jsonObj.getInt("code");
					final String msg = jsonObj.getString("message");
					// Entries for other commands are skipped, and the first 1301 entry ends the
					// loop through the break below.
					if(cmd != 1301){
						continue;
					}
					
					if(code != 1){
						outRespObj.setSuccess(false);
						outRespObj.setMsg(msg);
						return;
					}
					
					JSONObject data = jsonObj.getJSONObject("data");
					// optString yields an empty string for a missing key, while a JSON null comes
					// back as the text "null". The two checks below turn that text into an empty
					// string too. For example, a data value of null for reyunappid is read as
					// "null" and then stored as "".
					String reyunappid = data.optString("reyunappid");
					String reyunadappkey = data.optString("reyunadappkey");
					
					if("null".equalsIgnoreCase(reyunappid)){
						reyunappid = "";
					}
					
					if("null".equalsIgnoreCase(reyunadappkey)){
						reyunadappkey = "";
					}
					
					
					outRespObj.setReyunAppId(reyunappid);
					outRespObj.setReyunAdAppKey(reyunadappkey);
					break;
				}
				// Success is set even when no entry for 1301 was found, in which case both getters
				// return null.
				outRespObj.setSuccess(true);
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse error, such as a missing cmd, code, message or data key, marks the
				// result failed.
				outRespObj.setSuccess(false);
			}
		}
	}
	
	public static class ReyunConfigResult extends BaseResponse{
		private String reyunAppId;
		private String reyunAdAppKey;
		public String getReyunAppId() {
			return reyunAppId;
		}
		public void setReyunAppId(String reyunAppId) {
			this.reyunAppId = reyunAppId;
		}
		public String getReyunAdAppKey() {
			return reyunAdAppKey;
		}
		public void setReyunAdAppKey(String reyunAdAppKey) {
			this.reyunAdAppKey = reyunAdAppKey;
		}
	}
}
