/*
 * Carries login parameters for one signed request: the token from init, the login channel, a
 * version, the network state, and info, a JSON string of login data. makeUpKeyValueMap puts all
 * ten fields under their field names. BaseRequest encodes and signs them and sends any null field
 * as an empty value.
 */
package com.valrovan.sdk.dto;

import java.util.TreeMap;

/**
 * 融合SDK登录接口请求参数类型
 */
public class LoginRequest extends BaseRequest {
    private String time;  //请求时间
    /**
     * 用户令牌, 登录接口传(init接口返回数据)
     */
    private String access_token;
    private String login_channel;  //渠道id
    private String version;  //版本
    /**
     * 登录信息，json字符串
     */
    private String info;
    private String network;  //网络状态
    private String ver;
    private String other;  //其他字段
    private String adver_ext;  //预留
    private String appsFlyerId; //AppsFlyer

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // Sorted by TreeMap, the sign string runs access_token, adver_ext, appsFlyerId, info,
        // login_channel, network, other, time, ver, version.
        TreeMap<String, String> params = new TreeMap<String, String>();

        params.put("time", time);
        params.put("access_token", access_token);
        params.put("version", version);
        params.put("network", network);
        // info is URL-encoded like any other value, so JSON such as {"a":1} is carried as
        // %7B%22a%22%3A1%7D inside data and in the sign.
        params.put("info", info);
        params.put("ver", ver);
        params.put("other", other);
        params.put("login_channel", login_channel);
        params.put("adver_ext", adver_ext);
        params.put("appsFlyerId", appsFlyerId);

        return params;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * other is written through this setter and read in makeUpKeyValueMap.
     */
    public void setOther(String other) {
        this.other = other;
    }

    public String getLogin_channel() {
        return login_channel;
    }

    public void setLogin_channel(String login_channel) {
        this.login_channel = login_channel;
    }

    /**
     * These accessors are named AdverExt, while the field and the sent key are adver_ext.
     */
    public String getAdverExt() {
        return adver_ext;
    }

    public void setAdverExt(String adver_ext) {
        this.adver_ext = adver_ext;
    }

    public String getAppsFlyerId() {
        return appsFlyerId;
    }

    public void setAppsFlyerId(String appsFlyerId) {
        this.appsFlyerId = appsFlyerId;
    }
}
