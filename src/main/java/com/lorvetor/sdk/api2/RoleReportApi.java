/*
 * Reports a player's role to the SDK server with command 10902. reportRole packs user, role and
 * server fields into a single-entry request list and sends it through HttpClient with a
 * RoleReportResponseParser. It returns a RoleReportResult that carries only the success flag and
 * the server message. Errors are swallowed without any logging.
 */
package com.lorvetor.sdk.api2;

import com.lorvetor.sdk.base.BaseRequest;
import com.lorvetor.sdk.base.BaseResponse;
import com.lorvetor.sdk.base.BaseResponseParser;
import com.lorvetor.sdk.net.HttpClient;
import com.lorvetor.sdk.net.ResponseHandler;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 角色上报的接口.
 * 
 * */
public class RoleReportApi {

	public RoleReportResult reportRole(String userid, String username, String roleid, 
			String rolename, String rolelevel, String serverid, String servername){
		ArrayList<Hashtable<String,Object>> requestList = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 10902);
		// Null arguments become empty strings because Hashtable rejects null values. The roleid
		// argument is sent under the key role.
		params.put("userid", userid==null?"":userid);
		params.put("username", username==null?"":username);
		params.put("role", roleid==null?"":roleid);
		params.put("rolename", rolename==null?"":rolename);
		params.put("rolelevel", rolelevel==null?"":rolelevel);
		params.put("serverid", serverid==null?"":serverid);
		params.put("servername", servername==null?"":servername);
		
		requestList.add(params);
		
		BaseRequest req = new RoleReportRequest();
		ResponseHandler resp = new RoleReportResponseParser();
		req.setRequestList(requestList);
		try {
			HttpClient.execute(req, resp);
			RoleReportResult respObj = new RoleReportResult();
			resp.fillResponse(respObj);
			return respObj;
		} catch (Exception e) {}
		return null;
	}
	
	//----------------------内部类------------------------------
	class RoleReportRequest extends BaseRequest{
	}
	
	class RoleReportResponseParser extends BaseResponseParser<RoleReportResult>{
		@Override
		protected void parseResponse(RoleReportResult outRespObj, String respJsonStr) {
			try {
				JSONArray jsonArray = new JSONArray(respJsonStr);
				int size = jsonArray.length();
				for(int i=0;i<size;i++){
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					final int cmd = jsonObj.getInt("cmd");
					final int code = jsonObj.getInt("code");
					final String msg = jsonObj.getString("message");
					// Only the first entry for 10902 decides the outcome: code 1 means success,
					// and any other code means failure with the server message. If no entry
					// matches or parsing throws, the flag is left as it was.
					if(cmd == 10902){
						if(code != 1){
							outRespObj.setSuccess(false);
							outRespObj.setMsg(msg);
							return;
						}
						outRespObj.setSuccess(true);
						return;
					}
				}
				
			} catch (Exception e) {}
		}
	}
	
	public static class RoleReportResult extends BaseResponse{
		
	}
}
