/*
 * Holds the appId and appSeceret that the game passes to the fusion layer, as a plain bean with a
 * getter and a setter for each.
 */
package com.valrovan.sdk.vo;

/**
 * 游戏传入的融合应用信息
 */
public class AppInfo {
    private String appId;
    private String appSeceret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSeceret() {
        return appSeceret;
    }

    public void setAppSeceret(String appSeceret) {
        this.appSeceret = appSeceret;
    }
}
