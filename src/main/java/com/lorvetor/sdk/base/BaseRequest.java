package com.lorvetor.sdk.base;

import android.text.TextUtils;

import com.lorvetor.sdk.core.ApiUrls;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 接口请求基类: the commands sent together as one JSON array, and the address they go to.
 */
public class BaseRequest {
    protected String url;
    private ArrayList<Hashtable<String, Object>> requestList = new ArrayList<Hashtable<String, Object>>();

    /**
     * An empty url falls back to ApiUrls.baseUrl.
     */
    public String getUrl() {
        if (TextUtils.isEmpty(url)) {
            url = ApiUrls.baseUrl;
        }
        return url;
    }

    public ArrayList<Hashtable<String, Object>> getRequestList() {
        return requestList;
    }

    public void setRequestList(ArrayList<Hashtable<String, Object>> requestList) {
        this.requestList = requestList;
    }
}
