/*
 * Asks the SDK server, with command 122 and the caller's screentype and opttype, for a link, an
 * intro text, a number and a key, and returns them in a QqInfoResult. getQqInfo sends a
 * single-entry request list through HttpClient with a QqInfoResponseParser, then has that parser
 * fill a new result. The parser stops at the first array entry for command 122.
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
 * 获取QQ群或者客服QQ的接口.
 * 
 * 
 * */
public class QqInfoApi
{
	/**
	 * Returns null when the network call or filling throws; both ints are sent unchanged as
	 * request parameters.
	 */
	public QqInfoResult getQqInfo(int screentype, int opttype)
	{
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cmd", 122);
		params.put("screentype", screentype);
		params.put("opttype", opttype);
		requestList.add(params);

		BaseRequest req = new QqInfoRequest();
		ResponseHandler resp = new QqInfoResponseParser();
		req.setRequestList(requestList);

		try
		{
			HttpClient.execute(req, resp);
			QqInfoResult respObj = new QqInfoResult();
			resp.fillResponse(respObj);
			return respObj;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	// ----------内部类---------------
	class QqInfoRequest extends BaseRequest
	{
		@Override
		public String getUrl()
		{
			if (TextUtils.isEmpty(url))
			{
				url = ApiUrls.baseUrl;
			}
			return url;
		}
	}

	class QqInfoResponseParser extends BaseResponseParser<QqInfoResult>
	{
		@Override
		protected void parseResponse(QqInfoResult outRespObj, String respJsonStr)
		{
			try
			{
				JSONArray jsonArray = new JSONArray(respJsonStr);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++)
				{
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					final int cmd = jsonObj.getInt("cmd");
					final int code = jsonObj.getInt("code");
					final String msg = jsonObj.getString("message");
					// Entries for other commands are skipped; if none matches, the parser never
					// touches the success flag.
					if (cmd == 122)
					{
						// A code other than 1 ends parsing with a failed result that carries the
						// server's message.
						if (code != 1)
						{
							outRespObj.setSuccess(false);
							outRespObj.setMsg(msg);
							return;
						}
						final JSONObject data = jsonObj.optJSONObject("data");
						// Each field is read with optString, so a missing key becomes an empty
						// string rather than an error.
						outRespObj.link = data.optString("link");
						outRespObj.qqIntro = data.optString("qqintro");
						outRespObj.qq = data.optString("qq");
						outRespObj.qqKey = data.optString("qqkey");
						outRespObj.setSuccess(true);
						return;
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static class QqInfoResult extends BaseResponse
	{
		/**
		 * 链接.
		 */
		public String link;
		/**
		 * QQ介绍.
		 */
		public String qqIntro;
		/**
		 * QQ号码.
		 */
		public String qq;
		/**
		 * QQ的Key.
		 */
		public String qqKey;
	}

}
