/*
 * Fetches pending push messages from the SDK server and sorts them by type into a MessageResult.
 * getMessages builds a one-entry request list with command 1001 and hands a MessageRequest and a
 * MessageResponseParser to HttpClient. It then asks the parser to fill a new MessageResult. The
 * parser's parseResponse walks the response JSON array, picks out the entry for command 1001 and
 * turns each item of its data array into a PushMessage. Exceptions from the network call or from
 * filling yield null. Parse errors are caught inside the parser and leave whatever fields were
 * already set.
 */
package com.lorvetor.sdk.api2;

import android.text.TextUtils;

import com.lorvetor.sdk.base.BaseRequest;
import com.lorvetor.sdk.base.BaseResponse;
import com.lorvetor.sdk.base.BaseResponseParser;
import com.lorvetor.sdk.core.ApiUrls;
import com.lorvetor.sdk.model.PushMessage;
import com.lorvetor.sdk.net.HttpClient;
import com.lorvetor.sdk.net.ResponseHandler;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageApi {
	/**
	 * Returns null when HttpClient.execute or fillResponse throws. Otherwise it returns a
	 * MessageResult whose success flag the parser sets true for each item of type 1, 2 or 3 it
	 * reads, and sets false on a non-1 code.
	 */
	public MessageResult getMessages(){
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		// The parser finds its entry in the reply by this same cmd value, so the check against
		// 1001 in parseResponse must change together with this line.
		params.put("cmd", 1001);
		params.put("infojson", "{\"msgtype\":\"\"}");
		requestList.add(params);

		BaseRequest req = new MessageRequest();
		ResponseHandler resp = new MessageResponseParser();
		req.setRequestList(requestList);
		
		try {
			// The result object is created only after execute returns, so an exception there skips
			// it and falls through to return null.
			HttpClient.execute(req, resp);
			MessageResult respObj = new MessageResult();
			resp.fillResponse(respObj);
			return respObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// ----------内部类------------------------------
	class MessageRequest extends BaseRequest{
		@Override
		public String getUrl() {
			// The inherited url field is filled from ApiUrls.baseUrl on first use and kept
			// afterwards, so a url that is already set is left untouched.
			if(TextUtils.isEmpty(url)){
				url = ApiUrls.baseUrl;
			}
			return url;
		}
	}
	
	class MessageResponseParser extends BaseResponseParser<MessageResult>{
		@Override
		protected void parseResponse(MessageResult outRespObj, String respJsonStr) {
			try {
				// The response body must be a JSON array of per-command entries; a body that is a
				// plain object throws here, and the catch below leaves the result unchanged.
				JSONArray jsonArray = new JSONArray(respJsonStr);
				int size = jsonArray.length();
				for(int i=0;i<size;i++){
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// cmd, code and message are read with getInt and getString, which throw when a
					// key is missing, so one malformed entry ends parsing of every later entry.
					final int cmd = jsonObj.getInt("cmd");
					final int code = jsonObj.getInt("code");
					final String msg = jsonObj.getString("message");
					if(cmd == 1001){//获取消息
						// A code other than 1 marks the whole result failed with the server's
						// message and stops parsing, even if other entries follow.
						if(code != 1){
							outRespObj.setSuccess(false);
							outRespObj.setMsg(msg);
							return;
						}
						JSONArray data = jsonObj.getJSONArray("data");
						int dataLen = data.length();
						// Each data item goes to the slot for its msgtype, and items of any other
						// type are ignored. With two items of the same type, the later one
						// overwrites the earlier. For example, data holding a type 1 and a type 3
						// item fills textMessage and updateMessage and leaves appPushMessage null.
						for(int j=0;j<dataLen;j++){
							final JSONObject obj = data.getJSONObject(j);
							final String msgtype = obj.getString("msgtype");
							if("1".equals(msgtype)){
								PushMessage textMessage = new PushMessage();
								textMessage.msgType = msgtype;
								textMessage.msgId = obj.getString("msgid");
								textMessage.time = obj.getLong("time");
								textMessage.showType = obj.getInt("showtype");
								textMessage.title = obj.getString("title");
								textMessage.content = obj.getString("content");
								// isforce is optional here and defaults to 0, unlike type 3, where
								// getInt makes it required.
								textMessage.needForceDown = obj.optInt("isforce", 0);
								outRespObj.textMessage = textMessage;
								outRespObj.setSuccess(true);
								
							}else if("2".equals(msgtype)){ // 游戏推广
								PushMessage appPushMessage = new PushMessage();
								appPushMessage.msgType = msgtype;
								appPushMessage.msgId = obj.getString("msgid");
								appPushMessage.time = obj.getLong("time");
								appPushMessage.showType = obj.getInt("showtype");
								appPushMessage.title = obj.getString("title");
								appPushMessage.content = obj.getString("content");
								appPushMessage.name = obj.getString("name");
								appPushMessage.fileSize = obj.getLong("filesize");
								appPushMessage.fileHash = obj.getString("filehash");
								appPushMessage.versionCode = obj.getString("versioncode");
								appPushMessage.versionName = obj.getString("versionname");
								appPushMessage.packageName = obj.getString("packagename");
								appPushMessage.downloadUrl = obj.getString("downloadurl");
								appPushMessage.icon = obj.getString("icon");
								appPushMessage.actType = obj.getInt("acttype");
								appPushMessage.needForceDown = obj.optInt("isforce", 0);
								outRespObj.appPushMessage = appPushMessage;
								outRespObj.setSuccess(true);
								
							}else if("3".equals(msgtype)){
								PushMessage updateMessage = new PushMessage();
								updateMessage.msgType = msgtype;
								updateMessage.msgId = obj.getString("msgid");
								updateMessage.time = obj.getLong("time");
								updateMessage.showType = obj.getInt("showtype");
								updateMessage.title = obj.getString("title");
								updateMessage.content = obj.getString("content");
								// Here isforce is required: a type 3 item without it throws, and
								// the catch leaves updateMessage unset while items already parsed
								// stay in place.
								updateMessage.needForceDown = obj.getInt("isforce");
								updateMessage.fileSize = obj.getLong("filesize");
								updateMessage.fileHash = obj.getString("filehash");
								updateMessage.versionCode = obj.getString("versioncode");
								updateMessage.versionName = obj.getString("versionname");
								updateMessage.packageName = obj.getString("packagename");
								updateMessage.downloadUrl = obj.getString("downloadurl");
								updateMessage.icon = obj.getString("icon");
								updateMessage.actType = obj.getInt("acttype");
								outRespObj.updateMessage = updateMessage;
								outRespObj.setSuccess(true);
								
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Holds at most one message per type; a field stays null when no item of that type arrived.
	 */
	public static class MessageResult extends BaseResponse{
		public PushMessage textMessage;
		public PushMessage appPushMessage;
		public PushMessage updateMessage;
	}
}
