/*
 * Collects device, app and SDK details for the init call and lays them out for BaseRequest to
 * sign. Every field is a String set by the caller; any left unset is sent as an empty string.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * Request DTO for the official init; the only official request that carries appid (later ones carry the access_token it answers).
 */
public class InitializeRequest extends BaseRequest {

    // 时间（秒）
    private String time;
    // 应用id
    private String appid;
    // 广告参数
    private String adver;
    // sdk版本号
    private String sdkver;
    // 设备类型: 0 Android
    private String device;
    // 机型
    private String model;
    // 系统版本
    private String version;
    // 网络环境
    private String network;
    // 屏幕尺寸，如 1920*1080
    private String screen;
    // 设备唯一标识
    private String uuid;
    // 包名
    private String package_name;
    // 应用版本号
    private String ver;
    // 语言
    private String language;
    // 是否模拟器: 1 是
    private String is_emulator;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // Starts from an empty map, not a common one, so exactly these fourteen keys are signed.
        // The TreeMap sorts them, so the sign string starts adver=…&appid=… and ends
        // ver=…&version=…, whatever order they are put in.
        TreeMap<String, String> keyValueMap = new TreeMap<>();
        keyValueMap.put("time", this.time);
        keyValueMap.put("appid", this.appid);
        keyValueMap.put("adver", this.adver);
        keyValueMap.put("sdkver", this.sdkver);
        keyValueMap.put("device", this.device);
        keyValueMap.put("model", this.model);
        keyValueMap.put("version", this.version);
        keyValueMap.put("network", this.network);
        keyValueMap.put("screen", this.screen);
        keyValueMap.put("uuid", this.uuid);
        keyValueMap.put("package_name", this.package_name);
        keyValueMap.put("ver", this.ver);
        keyValueMap.put("language", this.language);
        keyValueMap.put("is_emulator", this.is_emulator);
        return keyValueMap;
    }

    /**
     * Setters store strings unchecked; numbers such as the time in seconds must be formatted by
     * the caller.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAdver(String adver) {
        this.adver = adver;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    /**
     * Constant.DEVICE_ANDROID holds the "0" that marks Android for this field.
     */
    public void setDevice(String device) {
        this.device = device;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setIs_emulator(String is_emulator) {
        this.is_emulator = is_emulator;
    }
}
