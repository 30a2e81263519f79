package com.valrovan.sdk.dto;

/**
 * 服务端响应的外层: {"code":0,"msg":"success","data":{...}}; code != 0 is a failure with msg.
 * Subclasses add {@code public Data data}.
 */
public class BaseResponse {
    /**
     * 0 means success; any other value arrives with msg, and OkHttpAsyncTask turns it into onError
     * instead of onComplete.
     */
    public int code;
    public String msg;
}
