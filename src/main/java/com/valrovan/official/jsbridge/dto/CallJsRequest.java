/*
 * Carries a call from native code into a page's JavaScript: a function name, its string parameters
 * and an integer status. CALLBACK_NAME holds a fixed callback function name.
 */
package com.valrovan.official.jsbridge.dto;

public class CallJsRequest {

    public static final String CALLBACK_NAME = "shareCallBack";

    private String funcName;
    private String[] params;
    private int status;

    public String getFuncName() {
        return funcName;
    }

    public String[] getParams() {
        return params;
    }

    public int getStatus() {
        return status;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public void setParams(String[] params) {
        this.params = params;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
