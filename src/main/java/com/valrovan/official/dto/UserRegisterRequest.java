/*
 * Request shared by the three register calls. It is built like the other account requests: the
 * five register fields go on top of the common time and access_token.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * 注册的请求：/official/user/register（account+password）, mobileRegister（phone+code+password）, emailRegister（email+code+password）.
 */
public class UserRegisterRequest extends UserBaseRequest {

    // 账号
    private String account;
    // 手机号
    private String phone;
    // 邮箱
    private String email;
    // 验证码
    private String code;
    // 密码
    private String password;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // All five keys are put on every call. An account register leaves phone, email and code
        // null; a phone or email register leaves account null and sets only one of phone or email.
        TreeMap<String, String> keyValueMap = makeUpCommonMap();
        keyValueMap.put("account", this.account);
        keyValueMap.put("phone", this.phone);
        keyValueMap.put("email", this.email);
        keyValueMap.put("code", this.code);
        keyValueMap.put("password", this.password);
        return keyValueMap;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
