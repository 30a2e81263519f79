/*
 * Request behind the password, guest and token logins. UserManager fills only the fields a given
 * login needs: a guest login carries device_id, while account, password and login_token stay null.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * 账号密码登录、游客登录、token（自动）登录的请求：/official/user/login, guestLogin, autoLogin.
 */
public class UserLoginRequest extends UserBaseRequest {

    // 账号（或已绑定的邮箱、手机号）
    private String account;
    // 密码
    private String password;
    // 上次登录的凭证(token登录)
    private String login_token;
    // 设备标识(游客账号按设备区分)
    private String device_id;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // All four keys plus the two common ones are put every time, six entries in all. For the
        // token login only account and login_token hold values.
        TreeMap<String, String> keyValueMap = makeUpCommonMap();
        keyValueMap.put("account", this.account);
        keyValueMap.put("password", this.password);
        keyValueMap.put("login_token", this.login_token);
        keyValueMap.put("device_id", this.device_id);
        return keyValueMap;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
