package com.lorvetor.sdk.net;

import com.lorvetor.sdk.base.BaseResponse;

/**
 * Receives the reply body from HttpClient and fills a response object from it.
 */
public interface ResponseHandler {
    void onResponse(String body);

    void fillResponse(BaseResponse outRespObj);
}
