/*
 * Sends a caller-built parameter table to the SDK server or to a given address and returns the raw
 * response text. Both request methods wrap the table in a one-entry list and run it through
 * HttpClient with two helpers. DefaultUrlRequest's getUrl reads the shared url field of the
 * enclosing UrlApi, and UrlApiResponseParser stores the body unparsed.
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

/**
 * 向指定地址发送请求并返回原始响应内容的接口.
 * 
 * */
public class UrlApi
{

	/**
	 * Shared by every request made through this instance. Once set, by request with an address or
	 * by the fallback in getUrl, it keeps applying to later calls.
	 */
	private String url;

	public static class UrlApiResponse extends BaseResponse
	{
		private String body;

		public String getBody()
		{
			return body;
		}
	}

	/**
	 * Does not reset url, so after request with an address, a later request(params) on the same
	 * instance still goes to that address. Null params returns null without sending.
	 */
	public UrlApiResponse request(Hashtable<String, Object> params)
	{
		if (params == null)
			return null;
		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		requestList.add(params);
		BaseRequest req = new DefaultUrlRequest();
		ResponseHandler resp = new UrlApiResponseParser();
		req.setRequestList(requestList);
		try
		{
			HttpClient.execute(req, resp);
			UrlApiResponse respObj = new UrlApiResponse();
			resp.fillResponse(respObj);
			return respObj;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public UrlApiResponse request(String url, Hashtable<String, Object> params)
	{
		if (url == null || params == null)
			return null;
		// Assigned before the request is built, since DefaultUrlRequest.getUrl reads this field
		// whenever it is called.
		this.url = url;

		ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();
		requestList.add(params);
		BaseRequest req = new DefaultUrlRequest();
		ResponseHandler resp = new UrlApiResponseParser();
		req.setRequestList(requestList);
		try
		{
			HttpClient.execute(req, resp);
			UrlApiResponse respObj = new UrlApiResponse();
			resp.fillResponse(respObj);
			return respObj;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	// ----------内部类--------------------

	class DefaultUrlRequest extends BaseRequest
	{
		@Override
		public String getUrl()
		{
			// An empty field falls back to ApiUrls.baseUrl and stores it back on the outer
			// instance, so later calls reuse it.
			if (TextUtils.isEmpty(UrlApi.this.url))
			{
				UrlApi.this.url = ApiUrls.baseUrl;
				url = UrlApi.this.url;
			} else
			{
				url = UrlApi.this.url;
			}
			return url;
		}
	}

	class UrlApiResponseParser extends BaseResponseParser<UrlApiResponse>
	{

		@Override
		protected void parseResponse(UrlApiResponse outRespObj, String respJsonStr)
		{
			// No parsing takes place: any response text, JSON or not, counts as success.
			outRespObj.body = respJsonStr;
			outRespObj.setSuccess(true);
		}
	}
}
