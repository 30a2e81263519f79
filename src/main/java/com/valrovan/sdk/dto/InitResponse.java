/*
 * Holds the data part of the init response. The outer class adds one public data field to what
 * BaseResponse declares, and Data keeps the returned settings as plain fields with accessors.
 * Apart from alive, every field is a String, including the is_* switches, the check_* values and
 * current_time, so readers compare text rather than booleans or numbers. The class does no parsing
 * or validation of its own.
 */
package com.valrovan.sdk.dto;

/**
 * 融合SDK初始化接口的响应数据类型
 */
public class InitResponse extends BaseResponse {

    /**
     * data is public and has no initializer, so it stays null until something assigns it. Read it
     * with a null check.
     */
    public Data data;

    /**
     * Data is a non-static inner class, so each instance is tied to an InitResponse. Creating one
     * directly needs an enclosing instance, as in response.new Data().
     */
    public class Data {

        private String access_token;     // token
        private String check_login;
        private String check_pay;
        /**
         * alive is the only numeric field. As a primitive long it reads 0 when never set, while
         * the String fields read null.
         */
        private long alive;            // 心跳周期
        private String barrage_content;
        /**
         * The JSON text is kept as received. Reading settings from it needs a separate parse, and
         * a null or malformed value is not detected here.
         */
        private String config;      //数据类型是json格式字符串
        private String current_time;
        private String h5_url; // 打开新页面的链接
        private String is_anti_addiction;
        private String is_autologin;
        private String is_barrage;
        private String is_log;
        private String is_mail;
        private String is_ota;
        private String is_pay_failover;
        private String is_push;
        private String is_sdk_log; //是否记录SDK日志
        private String is_silent_login;
        private String is_update; // 更新状态
        private String is_vertify;
        private String login_notice;  // login_notice
        private String notice;   //公告
        private String pay_notice; // pay_notice
        private String protocal_update; // 是否需要更新协议
        private String protocal_url; //协议链接
        private String protocal_version; //协议版本
        private String vertify_key; //实名认证的key

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getCheck_login() {
            return check_login;
        }

        public void setCheck_login(String check_login) {
            this.check_login = check_login;
        }

        public String getCheck_pay() {
            return check_pay;
        }

        public void setCheck_pay(String check_pay) {
            this.check_pay = check_pay;
        }

        /**
         * Returns the stored number as is; no unit conversion happens in this class.
         */
        public long getAlive() {
            return alive;
        }

        public void setAlive(long alive) {
            this.alive = alive;
        }

        public String getBarrage_content() {
            return barrage_content;
        }

        public void setBarrage_content(String barrage_content) {
            this.barrage_content = barrage_content;
        }

        public String getConfig() {
            return config;
        }

        public void setConfig(String config) {
            this.config = config;
        }

        public String getCurrent_time() {
            return current_time;
        }

        public void setCurrent_time(String current_time) {
            this.current_time = current_time;
        }

        public String getH5_url() {
            return h5_url;
        }

        public void setH5_url(String h5_url) {
            this.h5_url = h5_url;
        }

        public String getIs_anti_addiction() {
            return is_anti_addiction;
        }

        public void setIs_anti_addiction(String is_anti_addiction) {
            this.is_anti_addiction = is_anti_addiction;
        }

        public String getIs_autologin() {
            return is_autologin;
        }

        public void setIs_autologin(String is_autologin) {
            this.is_autologin = is_autologin;
        }

        public String getIs_barrage() {
            return is_barrage;
        }

        public void setIs_barrage(String is_barrage) {
            this.is_barrage = is_barrage;
        }

        public String getIs_log() {
            return is_log;
        }

        public void setIs_log(String is_log) {
            this.is_log = is_log;
        }

        public String getIs_mail() {
            return is_mail;
        }

        public void setIs_mail(String is_mail) {
            this.is_mail = is_mail;
        }

        public String getIs_ota() {
            return is_ota;
        }

        public void setIs_ota(String is_ota) {
            this.is_ota = is_ota;
        }

        public String getIs_pay_failover() {
            return is_pay_failover;
        }

        public void setIs_pay_failover(String is_pay_failover) {
            this.is_pay_failover = is_pay_failover;
        }

        public String getIs_push() {
            return is_push;
        }

        public void setIs_push(String is_push) {
            this.is_push = is_push;
        }

        public String getIs_sdk_log() {
            return is_sdk_log;
        }

        public void setIs_sdk_log(String is_sdk_log) {
            this.is_sdk_log = is_sdk_log;
        }

        public String getIs_silent_login() {
            return is_silent_login;
        }

        public void setIs_silent_login(String is_silent_login) {
            this.is_silent_login = is_silent_login;
        }

        public String getIs_update() {
            return is_update;
        }

        public void setIs_update(String is_update) {
            this.is_update = is_update;
        }

        public String getIs_vertify() {
            return is_vertify;
        }

        public void setIs_vertify(String is_vertify) {
            this.is_vertify = is_vertify;
        }

        public String getLogin_notice() {
            return login_notice;
        }

        public void setLogin_notice(String login_notice) {
            this.login_notice = login_notice;
        }

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public String getPay_notice() {
            return pay_notice;
        }

        public void setPay_notice(String pay_notice) {
            this.pay_notice = pay_notice;
        }

        public String getProtocal_update() {
            return protocal_update;
        }

        public void setProtocal_update(String protocal_update) {
            this.protocal_update = protocal_update;
        }

        public String getProtocal_url() {
            return protocal_url;
        }

        public void setProtocal_url(String protocal_url) {
            this.protocal_url = protocal_url;
        }

        public String getProtocal_version() {
            return protocal_version;
        }

        public void setProtocal_version(String protocal_version) {
            this.protocal_version = protocal_version;
        }

        public String getVertify_key() {
            return vertify_key;
        }

        public void setVertify_key(String vertify_key) {
            this.vertify_key = vertify_key;
        }
    }
}
