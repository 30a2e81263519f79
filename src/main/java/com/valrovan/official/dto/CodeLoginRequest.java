/*
 * Carries email, phone and code on top of the common user fields; both login kinds use it, and the
 * contact that was not set goes out as an empty string.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * 验证码登录的请求：/official/user/emailLogin（email+code）, smsLogin（phone+code）.
 */
public class CodeLoginRequest extends UserBaseRequest {

    // 邮箱
    private String email;
    // 手机号
    private String phone;
    // 验证码
    private String code;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        TreeMap<String, String> keyValueMap = makeUpCommonMap();
        keyValueMap.put("email", this.email);
        keyValueMap.put("phone", this.phone);
        keyValueMap.put("code", this.code);
        return keyValueMap;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
