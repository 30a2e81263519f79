/*
 * Carries a request from the H5 page to native code: the function to run, its string parameters,
 * and the name of the page function to call back so that results can be returned to the page.
 */
package com.valrovan.official.jsbridge.dto;

/**
 * <p>H5调用Native参数封装，可以回传params给H5</p>
 */
public class CallNativeRequest {

    private String funcName;
    private String[] params;
    private String callbackFunc;

    public String getFuncName() {
        return funcName;
    }

    public String[] getParams() {
        return params;
    }

    public String getCallbackFunc() {
        return callbackFunc;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public void setParams(String[] params) {
        this.params = params;
    }

    public void setCallbackFunc(String callbackFunc) {
        this.callbackFunc = callbackFunc;
    }
}
