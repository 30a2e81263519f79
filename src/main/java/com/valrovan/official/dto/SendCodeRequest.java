/*
 * Builds the signed key map for a code-send request. Phone, email and code_type are added on top
 * of the common time and access_token entries.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * 发送验证码的请求：/official/user/sendSms（phone）, sendEmailCode（email）；code_type 见 UserManager.
 */
public class SendCodeRequest extends UserBaseRequest {

    // 手机号
    private String phone;
    // 邮箱
    private String email;
    // 验证码类型
    private String code_type;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        TreeMap<String, String> keyValueMap = makeUpCommonMap();
        // Both phone and email are always put. The one the caller left unset goes in as a null
        // value.
        keyValueMap.put("phone", this.phone);
        keyValueMap.put("email", this.email);
        keyValueMap.put("code_type", this.code_type);
        return keyValueMap;
    }

    public void setCode_type(String code_type) {
        this.code_type = code_type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
