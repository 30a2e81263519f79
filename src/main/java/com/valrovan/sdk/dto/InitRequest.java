/*
 * Collects app, SDK, channel and device identifiers for the init request. makeUpKeyValueMap puts
 * every one of the thirty fields into the map under a key equal to its field name, so each key is
 * always sent, and a null field goes out as an empty value. All values are Strings, including
 * device, is_emulator and screen. This class does no formatting or checking of them; BaseRequest
 * URL-encodes, sorts and signs them.
 */
package com.valrovan.sdk.dto;

import java.util.TreeMap;

/**
 * 融合SDK初始化接口请求参数类型
 */
public class InitRequest extends BaseRequest {
    private String time;  //请求时间
    private String appid;  //appid
    private String sdkver;  //配置读取的sdk版本号
    private String channel_version;  //渠道版本号
    private String device;  //设备 0 int 安卓 1 ios
    private String udid;  //设备标示
    private String uuid;  //SharedPreferences+SD 存储设备唯一标识
    private String foreign_uuid;  //数据库 存储设备唯一标识
    private String is_emulator; //是否模拟器
    private String unique_device;//开发商标识
    private String idfa;  //广告标识符
    private String idfv;  //iOS 开发商标识符
    private String imei; //Imei
    private String imsi; //imsi
    private String version; //设备系统版本
    private String sysname; //设备系统类型
    private String network;//设备联网类型
    private String mac;//设备 mac地址
    private String screen;//设备屏幕分辨率 如 1920*1080
    private String model;//设备型号
    private String serial;//设备序列号
    private String systeminfo;//设备系统信息
    private String adver;//预留投放广告的参数
    private String other;  //其他字段
    private String ver;
    private String adver_ext;  //预留

    private String package_name; //包名

    private String subpackage_name; //子渠道包名
    private String appsFlyerId; //AppsFlyer
    private String oaid; //OAID

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // TreeMap ignores the put order below. The sign string starts adver, adver_ext, appid,
        // appsFlyerId, channel_version, device and ends udid, unique_device, uuid, ver, version.
        // ver comes before version because it is a prefix of it.
        TreeMap<String, String> params = new TreeMap<String, String>();

        params.put("time", time);
        params.put("appid", appid);
        params.put("sdkver", sdkver);
        params.put("device", device);
        params.put("udid", udid);
        params.put("uuid", uuid);
        params.put("foreign_uuid", foreign_uuid);
        params.put("is_emulator", is_emulator);
        params.put("unique_device", unique_device);
        params.put("idfa", idfa);
        params.put("idfv", idfv);

        // 设备信息参数
        params.put("imei", imei);
        params.put("imsi", imsi);
        params.put("version", version);
        params.put("sysname", sysname);
        params.put("network", network);
        params.put("mac", mac);
        // A value like 1920*1080 passes URLEncoder unchanged, because '*' is among the characters
        // it leaves as they are. A model name containing spaces is sent with '+' for each space.
        params.put("screen", screen);
        params.put("model", model);
        params.put("serial", serial);
        params.put("systeminfo", systeminfo);

        params.put("other", other);
        // ver and version are two separate keys, so setting one does not fill the other.
        params.put("ver", ver);
        params.put("adver", adver);
        params.put("channel_version", channel_version);
        params.put("package_name", package_name);
        params.put("oaid", oaid);
        params.put("subpackage_name", subpackage_name);
        params.put("adver_ext", adver_ext);
        params.put("appsFlyerId", appsFlyerId);

        return params;
    }

    /**
     * Plain accessors. A setter only stores its value. makeUpKeyValueMap reads the fields each
     * time getHttpPostContent runs, so values set after a body was built appear only in later
     * bodies.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getSdkver() {
        return sdkver;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getForeign_uuid() {
        return foreign_uuid;
    }

    public void setForeign_uuid(String foreign_uuid) {
        this.foreign_uuid = foreign_uuid;
    }

    public String getIs_emulator() {
        return is_emulator;
    }

    public void setIs_emulator(String is_emulator) {
        this.is_emulator = is_emulator;
    }

    public String getUnique_device() {
        return unique_device;
    }

    public void setUnique_device(String unique_device) {
        this.unique_device = unique_device;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getIdfv() {
        return idfv;
    }

    public void setIdfv(String idfv) {
        this.idfv = idfv;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSysname() {
        return sysname;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSysteminfo() {
        return systeminfo;
    }

    public void setSysteminfo(String systeminfo) {
        this.systeminfo = systeminfo;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getChannel_version() {
        return channel_version;
    }

    public void setChannel_version(String channel_version) {
        this.channel_version = channel_version;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getAdver() {
        return adver;
    }

    public void setAdver(String adver) {
        this.adver = adver;
    }

    public String getSubpackage_name() {
        return subpackage_name;
    }

    public void setSubpackage_name(String subpackage_name) {
        this.subpackage_name = subpackage_name;
    }

    public String getAdver_ext() {
        return adver_ext;
    }

    public void setAdver_ext(String adver_ext) {
        this.adver_ext = adver_ext;
    }

    public String getAppsFlyerId() {
        return appsFlyerId;
    }

    public void setAppsFlyerId(String appsFlyerId) {
        this.appsFlyerId = appsFlyerId;
    }
}
