package com.valrovan.official.dto;

/**
 * 服务器应答: {"code":0,"msg":"success","data":{...}}; code 不为 0 即失败。子类加上 data。
 */
public class BaseResponse {
    /**
     * 0 means success; any other value is a failure.
     */
    public int code;
    public String msg;
}
