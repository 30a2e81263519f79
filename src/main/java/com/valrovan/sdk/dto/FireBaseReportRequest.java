/*
 * Holds two strings, access_token and token, for one signed request. makeUpKeyValueMap puts both
 * under their field names, and BaseRequest sends a null one as an empty value.
 */
package com.valrovan.sdk.dto;

import java.util.TreeMap;

public class FireBaseReportRequest extends BaseRequest {

    private String access_token;
    private String token;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        TreeMap<String, String> params = new TreeMap<String, String>();

        params.put("access_token", access_token);
        params.put("token", token);

        return params;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
