/*
 * Success flag and message of a backend reply; false and null until a parser fills them.
 */
package com.lorvetor.sdk.base;

/**
 * 接口返回结果基类.
 */
public class BaseResponse {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
