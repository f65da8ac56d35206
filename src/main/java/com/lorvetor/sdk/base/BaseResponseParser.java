package com.lorvetor.sdk.base;

import com.lorvetor.sdk.net.ResponseHandler;

/**
 * Keeps the reply body that HttpClient hands over, and parses it into the response object that
 * fillResponse is given.
 */
public abstract class BaseResponseParser<T extends BaseResponse> implements ResponseHandler {
    private String body;

    @Override
    public void onResponse(String body) {
        this.body = body;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fillResponse(BaseResponse outRespObj) {
        parseResponse((T) outRespObj, body);
    }

    protected abstract void parseResponse(T outRespObj, String respJsonStr);
}
