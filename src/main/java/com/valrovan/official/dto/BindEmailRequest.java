/*
 * Adds the login token, email and code to the common user fields from makeUpCommonMap, so
 * BaseRequest signs them all together.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * 当前登录账号绑定邮箱的请求：/official/user/bindEmail.
 */
public class BindEmailRequest extends UserBaseRequest {

    // 当前用户的登录凭证
    private String login_token;
    // 邮箱
    private String email;
    // 验证码
    private String code;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // Putting a key that makeUpCommonMap already holds would replace the common value.
        TreeMap<String, String> keyValueMap = makeUpCommonMap();
        keyValueMap.put("login_token", this.login_token);
        keyValueMap.put("email", this.email);
        keyValueMap.put("code", this.code);
        return keyValueMap;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }
}
