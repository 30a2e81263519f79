/*
 * Holds the startup settings parsed from an InitResponse as a mutable value object. parse turns
 * the server's string flags into booleans, mostly by comparing them with "1". It copies text
 * fields unchanged and converts current_time in seconds into a Calendar. The getters and setters
 * only read and write the fields.
 */
package com.valrovan.sdk.vo;

import com.valrovan.sdk.dto.InitResponse;

import java.util.Calendar;

public class InitResult {

    /*
     * 是否打开Log开关
     */
    private boolean isLog;
    /*
     * 是否打印全量日志
     */
    private boolean isAllLog;
    /*
         * 是否打开Sdk内部Log开关
         */
    private boolean is_sdk_log;
    /**
     * 是否打开弹幕
     */
    private boolean isBarrage;
    /*
     * [是否打开登录]
     */
    private boolean isOpenLogin;
    /*
     * [是否打开支付]
     */
    private boolean isOpenPay;
    /*
     * [是否开启推送]
     */
    private boolean isPush;

    /**
     * 是否更新
     */
    private boolean isUpdate;

    /**
     * 是否差分更新
     */
    private boolean isDiffUpdate;

    /*
     * OTA更新
     */
    private boolean isOta;

    /*
     * 是否开启自动登录
     */
    private boolean isAutoLogin;


    /*
     * [accessToken]
     */
    private String accessToken;

    /*
     * [公告]
     */
    private String notice;

    /*
     * [登录公告]
     */
    private String loginNotice;

    /*
     * [支付公告]
     */
    private String payNotice;
    /*
     * [心跳时间]
     */
    private long alive;
    /**
     * Copied from barrage_content and set independently of isBarrage.
     */
    private String barrageContent;

    /**
     * 是否开启三方支付失败后覆盖支付 0:关闭 1:开启
     */
    private boolean isPayFailOver;

    /**
     * 是否开启验证 1:开启
     */
    private boolean isVertify;

    /**
     * Copied unchanged from vertify_key; parse does not tie it to isVertify.
     */
    private String vertifyKey;

    private String h5Url;

    /**
     * The three protocal fields are copied as raw strings with no parsing.
     */
    private String protocal_url;
    private String protocal_version;
    private String protocal_update;
    /**
     * True only when is_anti_addiction is exactly "1".
     */
    private boolean isAntiAddiction;
    /**
     * Holds the server's current_time as an instant; Calendar.getInstance gives it the device's
     * default time zone and locale.
     */
    private Calendar currentCalendar;
    private String config;
    /**
     * Kept as the raw string, unlike the boolean flags.
     */
    private String isMail;
    private boolean isSilentLogin;


    /**
     * 把服务器返回的数据解析成Vo对象
     */
    public static InitResult parse(InitResponse response) {
        InitResult result = new InitResult();
        // Every field is read through response.data, so a null data throws NullPointerException
        // before any field is set.
        result.setAccessToken(response.data.getAccess_token());
        // Calling "1".equals(...) turns null, or any value other than "1", into false without
        // throwing.
        result.setBarrage("1".equals(response.data.getIs_barrage()));
        result.setBarrageContent(response.data.getBarrage_content());
        // is_log "1" sets only isLog, "2" sets both isLog and isAllLog, and any other value leaves
        // both false; the "2" check must follow the "1" assignment or isLog would be reset.
        result.setLog("1".equals(response.data.getIs_log()));
        result.setIsSdkLog("1".equals(response.data.getIs_sdk_log()));
        if ("2".equals(response.data.getIs_log())) {
            result.setLog(true);
            result.setAllLog(true);
        }
        result.setLoginNotice(response.data.getLogin_notice());
        result.setNotice(response.data.getNotice());
        result.setOpenLogin("1".equals(response.data.getCheck_login()));
        result.setOpenPay("1".equals(response.data.getCheck_pay()));
        result.setPayNotice(response.data.getPay_notice());
        result.setAlive(response.data.getAlive());
        result.setPush("1".equals(response.data.getIs_push()));
        // is_update "1" gives isUpdate true and isDiffUpdate false, "2" gives the reverse, so
        // parse never sets both.
        result.setUpdate("1".equals(response.data.getIs_update()));
        result.setDiffUpdate("2".equals(response.data.getIs_update()));
        result.setOta("1".equals(response.data.getIs_ota()));
        result.setAutoLogin("1".equals(response.data.getIs_autologin()));
        result.setPayFailOver("1".equals(response.data.getIs_pay_failover()));
        result.setVertify("1".equals(response.data.getIs_vertify()));
        result.setVertifyKey(response.data.getVertify_key());
        result.setH5Url(response.data.getH5_url());
        result.setAntiAddiction("1".equals(response.data.getIs_anti_addiction()));
        result.setProtocal_url(response.data.getProtocal_url());
        result.setProtocal_version(response.data.getProtocal_version());
        result.setProtocal_update(response.data.getProtocal_update());
        Calendar current = Calendar.getInstance();
        // Seconds become milliseconds, so "90" becomes 90000 ms; Long.parseLong throws
        // NumberFormatException on null or non-numeric text, which fails the whole parse instead
        // of using a default.
        current.setTimeInMillis(Long.parseLong(response.data.getCurrent_time()) * 1000);
        result.setCurrentCalendar(current);
        result.setConfig(response.data.getConfig());
        result.setIsMail(response.data.getIs_mail());
        // True only for "1", like the other boolean flags.
        result.setIsSilentLogin("1".equals(response.data.getIs_silent_login()));
        return result;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAlive() {
        return alive;
    }

    public String getBarrageContent() {
        return barrageContent;
    }

    public String getConfig() {
        return config;
    }

    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    public String getH5Url() {
        return h5Url;
    }

    /**
     * Returns the raw string, which may be null if the server omitted is_mail.
     */
    public String getIsMail() {
        return isMail;
    }

    public boolean getIsSilentLogin() {
        return isSilentLogin;
    }

    public String getLoginNotice() {
        return loginNotice;
    }

    public String getNotice() {
        return notice;
    }

    public String getPayNotice() {
        return payNotice;
    }

    public String getProtocal_update() {
        return protocal_update;
    }

    public String getProtocal_url() {
        return protocal_url;
    }

    public String getProtocal_version() {
        return protocal_version;
    }

    public String getVertifyKey() {
        return vertifyKey;
    }

    /**
     * After parse, true only when is_log was "2".
     */
    public boolean isAllLog() {
        return isAllLog;
    }

    public boolean isAntiAddiction() {
        return isAntiAddiction;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public boolean isBarrage() {
        return isBarrage;
    }

    /**
     * After parse, true only when is_update was "2".
     */
    public boolean isDiffUpdate() {
        return isDiffUpdate;
    }

    public boolean isLog() {
        return isLog;
    }

    public boolean isOpenLogin() {
        return isOpenLogin;
    }

    public boolean isOpenPay() {
        return isOpenPay;
    }

    public boolean isOta() {
        return isOta;
    }

    public boolean isPayFailOver() {
        return isPayFailOver;
    }

    public boolean isPush() {
        return isPush;
    }

    /**
     * Read from is_sdk_log, separately from isLog.
     */
    public boolean isSdkLog() {
        return is_sdk_log;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public boolean isVertify() {
        return isVertify;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAlive(long alive) {
        this.alive = alive;
    }

    /**
     * Does not change isLog; parse sets both when is_log is "2".
     */
    public void setAllLog(boolean isAllLog) {
        this.isAllLog = isAllLog;
    }

    public void setAntiAddiction(boolean isAntiAddiction) {
        this.isAntiAddiction = isAntiAddiction;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public void setBarrage(boolean isBarrage) {
        this.isBarrage = isBarrage;
    }

    public void setBarrageContent(String barrageContent) {
        this.barrageContent = barrageContent;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setCurrentCalendar(Calendar currentCalendar) {
        this.currentCalendar = currentCalendar;
    }

    /**
     * Independent of setUpdate, so calling both setters can make isUpdate and isDiffUpdate true at
     * once, which parse never produces.
     */
    public void setDiffUpdate(boolean isDiffUpdate) {
        this.isDiffUpdate = isDiffUpdate;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public void setIsMail(String isMail) {
        this.isMail = isMail;
    }

    public void setIsSdkLog(boolean is_sdk_log) {
        this.is_sdk_log = is_sdk_log;
    }

    public void setIsSilentLogin(boolean isSilentLogin) {
        this.isSilentLogin = isSilentLogin;
    }

    public void setLog(boolean isLog) {
        this.isLog = isLog;
    }

    public void setLoginNotice(String loginNotice) {
        this.loginNotice = loginNotice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setOpenLogin(boolean isOpenLogin) {
        this.isOpenLogin = isOpenLogin;
    }

    public void setOpenPay(boolean isOpenPay) {
        this.isOpenPay = isOpenPay;
    }

    public void setOta(boolean isOta) {
        this.isOta = isOta;
    }

    public void setPayFailOver(boolean isPayFailOver) {
        this.isPayFailOver = isPayFailOver;
    }

    public void setPayNotice(String payNotice) {
        this.payNotice = payNotice;
    }

    public void setProtocal_update(String protocal_update) {
        this.protocal_update = protocal_update;
    }

    public void setProtocal_url(String protocal_url) {
        this.protocal_url = protocal_url;
    }

    public void setProtocal_version(String protocal_version) {
        this.protocal_version = protocal_version;
    }

    public void setPush(boolean isPush) {
        this.isPush = isPush;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setVertify(boolean isVertify) {
        this.isVertify = isVertify;
    }

    /**
     * Stored as given, with no check against isVertify.
     */
    public void setVertifyKey(String vertifyKey) {
        this.vertifyKey = vertifyKey;
    }
}
