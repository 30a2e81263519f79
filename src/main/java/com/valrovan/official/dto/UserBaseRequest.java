/*
 * Base for the account requests. UserManager.setCommon fills time and access_token before each
 * send, and every subclass builds its own map by starting from makeUpCommonMap.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * 账号接口（/official/user/...）请求的公共字段：time 与初始化下发的 access_token。
 */
public abstract class UserBaseRequest extends BaseRequest {

    // 时间(秒)
    private String time;
    // 初始化下发的会话凭证，服务器据此找到应用及签名秘钥
    private String access_token;

    /**
     * 子类在此基础上加入自己的字段
     */
    protected TreeMap<String, String> makeUpCommonMap() {
        // A TreeMap orders keys by string value, so a subclass's entries are sorted in among these
        // two rather than placed after them.
        TreeMap<String, String> keyValueMap = new TreeMap<>();
        keyValueMap.put("time", this.time);
        keyValueMap.put("access_token", this.access_token);
        return keyValueMap;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
