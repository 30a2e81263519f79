/*
 * Carries phone, email, code and the new password on top of the common user fields. One class
 * serves both reset routes; the contact that was not set goes out as an empty string.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * 找回（重置）密码的请求：/official/user/forgotPassword（phone+code）, emailFindPassword（email+code）.
 */
public class ResetPasswordRequest extends UserBaseRequest {

    // 手机号
    private String phone;
    // 邮箱
    private String email;
    // 验证码
    private String code;
    // 新密码
    private String password;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        TreeMap<String, String> keyValueMap = makeUpCommonMap();
        keyValueMap.put("phone", this.phone);
        keyValueMap.put("email", this.email);
        keyValueMap.put("code", this.code);
        keyValueMap.put("password", this.password);
        return keyValueMap;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The new password is signed and sent as given, URL-encoded like every other value.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
