/*
 * Login reply read from JSON. UserManager.toUserBean turns data into a UserBean and tests the flag
 * strings with equals("1"), so null or any other value counts as false.
 */
package com.valrovan.official.dto;

/**
 * 登录应答（账号、游客、token、验证码、第三方登录共用）。标志位为 "1"/"0" 字符串。
 */
public class UserLoginResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public String account;
        public String union_uid;
        public String login_token;
        // 只有游客账号下发密码
        public String password;
        // UserBean 的账号类型：1游客 2账号 3手机 4邮箱 5Google 6Facebook
        public String account_type;
        public String is_bind_email;
        public String is_guest;
        public String is_new;
    }
}
