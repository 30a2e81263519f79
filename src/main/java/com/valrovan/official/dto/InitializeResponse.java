/*
 * Maps the official init answer: the access token, feature switches, notice texts, contact details
 * and page urls. Every data field except skin is a String, so switches such as is_float hold text
 * like "1" and are compared as strings.
 */
package com.valrovan.official.dto;

/**
 * 官方初始化应答；InitialResult.parse 读取 data。
 */
public class InitializeResponse extends BaseResponse {
    public Data data;

    public static class Data {
        /**
         * The token each later request carries, e.g. as access_token in PayChannelRequest.
         */
        public String access_token;
        public String name;
        public String barrage_content;
        public String bbs_url;
        public String customer_url;
        public String is_autoreg;
        public String is_barrage;
        public String is_bbs;
        public String is_customer;
        public String is_float;
        // "1" 记录日志, "2" 记录全部日志
        public String is_log;
        public String is_login;
        public String is_pay;
        public String is_share;
        public String is_update;
        public String is_user;
        public String is_autologin;
        public String login_notice;
        public String login_sec;
        public String bind_sec;
        public String pos;
        // 红点开关，每位一个: 悬浮窗、用户中心、论坛、消息、礼包
        public String is_red;
        /**
         * Each txt_ field sits beside its value: txt_qq with qq, txt_weixin with weixin, txt_phone
         * with phone.
         */
        public String txt_qq;
        public String qq;
        public String txt_weixin;
        public String weixin;
        public String txt_phone;
        public String phone;
        public String notice;
        /**
         * The notice PayContract's view shows when payment is paused.
         */
        public String pay_notice;
        // 1 账号注册, 2 邮箱注册, 3 手机注册
        public String reg_type;
        public String user_url;
        public String protocal_url;
        public String protocal_version;
        public String is_valrovan;
        public String is_guest;
        public String is_email;
        // 1 游客绑定, 2 游客及账号绑定
        public String is_bind;
        public String facebook_online;
        public String google_online;
        // 秒级时间戳
        public String current_time;
        // 1-4 主题，其它为默认主题
        public int skin;
        // 悬浮窗网页地址（ValroVanContext.floatUrl）
        public String float_url;
        // "1" 显示邮箱登录（ValroVanContext.is_mail）
        public String is_mail;
    }
}
