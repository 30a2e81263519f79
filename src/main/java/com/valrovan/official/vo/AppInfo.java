/*
 * A plain holder of strings with getters and setters and no checks: each getter returns what its
 * setter last stored, and null before any set.
 */
package com.valrovan.official.vo;

/**
 * 游戏接入官方 SDK 时传入的应用信息。
 */
public class AppInfo {
    // 应用 id (ln_appid)
    private String appId;
    // 签名秘钥 (ln_appkey)
    private String appSeceret;
    // 广告参数 (ln_fusion_ver)
    private String adVer;
    // 后台地址
    private String host;
    // SDK 语言
    private String language;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The accessors keep the field's spelling, getAppSeceret and setAppSeceret.
     */
    public String getAppSeceret() {
        return appSeceret;
    }

    public void setAppSeceret(String appSeceret) {
        this.appSeceret = appSeceret;
    }

    public String getAdVer() {
        return adVer;
    }

    public void setAdVer(String adVer) {
        this.adVer = adVer;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
