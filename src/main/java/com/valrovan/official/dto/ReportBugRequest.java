/*
 * Bug-report request DTO with seven string fields that makeUpKeyValueMap copies into a sorted map
 * under their own names; a getter and setter read and write each field.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

public class ReportBugRequest extends BaseRequest {

    // 时间
    private String time;
    // access_token
    private String access_token;
    // sdk版本号
    private String sdkver;
    // 机型
    private String device;
    // 网络环境
    private String network;
    // 反馈内容
    private String content;
    // 事故发生时间
    private String accident_time;

    /**
     * Each call returns a new TreeMap iterated in natural key order: access_token, accident_time,
     * content, device, network, sdkver, time. access_token comes before accident_time because
     * "acce" sorts before "acci". Fields left unset are stored as null values, so all seven keys
     * are always present.
     */
    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        TreeMap<String, String> keyValueMap = new TreeMap<>();
        keyValueMap.put("time", this.time);
        keyValueMap.put("access_token", this.access_token);
        keyValueMap.put("sdkver", this.sdkver);
        keyValueMap.put("device", this.device);
        keyValueMap.put("network", this.network);
        keyValueMap.put("content", this.content);
        keyValueMap.put("accident_time", this.accident_time);

        return keyValueMap;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getAccident_time() {
        return accident_time;
    }

    public String getContent() {
        return content;
    }

    public String getDevice() {
        return device;
    }

    public String getNetwork() {
        return network;
    }

    public String getSdkver() {
        return sdkver;
    }

    public String getTime() {
        return time;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAccident_time(String accident_time) {
        this.accident_time = accident_time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
