/*
 * Flattens the server's initialization payload into one object of settings and feature switches.
 * parse reads response.data, turns most string flags into booleans, maps a numeric skin code to a
 * theme name and splits a digit string into five red-dot switches. It also turns a seconds
 * timestamp into a Calendar. The fields are public, are written only by parse, and callers read
 * them directly.
 */
package com.valrovan.official.vo;

import com.valrovan.official.dto.InitializeResponse;

import java.util.Calendar;

public class InitialResult {

	public String access_token;
	public String appName;
	public String barrage_content;
	public String bbs_url;
	public int bind_sec;
	public Calendar currentCalendar;
	public String fusion_login_notice;
	public int login_sec;
	public int pos;
	public String qq;
	public String weixin;
	public String phone;
	public String customer_url;

	/**
	 * 登录提示
	 */
	public String login_notice;
	public String notice;
	public String pay_notice;

	/**
	 * reg_type keeps the raw server string and is not converted here.
	 */
	public String reg_type;//1：账号注册 ；2：邮箱注册 ；3：手机注册		ACCOUNT_REG
	public String user_url;

	public String txt_qq;
	public String txt_weixin;
	public String  txt_phone;

	/**
	 * The possible reg_type values listed in the comment on reg_type.
	 */
	public static final String ACCOUNT_REG = "1";
	public static final String EMAIL_REG = "2";
	public static final String MOBILE_REG = "3";


	public boolean faceBookOnline;

	public boolean googleOnline;

	public boolean isAntiAddiction;

	/**
	 * is_valrovan 不为 "1" 时为 true
	 */
	public boolean isHideAllValroVan;

	public boolean isValroVan;

	public boolean isEmail;
	/**
	 * 是否显示游客绑定
	 */
	public boolean isShowGuestBind;
	/**
	 * 是否显示账号绑定
	 */
	public boolean isShowAccountBind;
	/**
	 * 是否是游客
	 */
	public boolean isGuest;

	public boolean isBbsRed;

	public boolean isFloatPointRed;

	public boolean isGiftRed;

	public boolean isMsgRed;

	public boolean isUCenterRed;

	/**
	 * True only when the server sends is_log "2", and in that case is_log is true as well.
	 */
	public boolean is_all_log;
	public boolean is_autologin;
	public boolean is_autoreg;
	public boolean is_barrage;
	public boolean is_bbs;
	public boolean is_customer;
	public boolean is_float;

	public boolean is_log;
	/**
	 * Theme name chosen from the numeric skin code by parse, so it is never null after parse.
	 */
	public String skin;
	public boolean is_login;
	public boolean is_pay;
	public boolean is_share;
	public boolean is_user;
	public boolean is_update;
	public boolean is_red;

	public String protocalUrl;
	public String protocalVersion;

	/**
	 * Builds a new result from response.data, so response and its data must be non-null.
	 * current_time must hold a parsable number, otherwise Long.parseLong throws a
	 * NumberFormatException out of this method.
	 */
	public static InitialResult parse(InitializeResponse response) {
		InitialResult result = new InitialResult();

		result.access_token = response.data.access_token;
		result.appName = response.data.name;
		result.barrage_content = response.data.barrage_content;
		result.bbs_url = response.data.bbs_url;
		result.customer_url = response.data.customer_url;
		// Each flag is true only for the exact string "1". A null, "0" or any other value gives
		// false.
		result.is_autoreg = "1".equals(response.data.is_autoreg) ? true : false;
		result.is_barrage = "1".equals(response.data.is_barrage) ? true : false;
		result.is_bbs = "1".equals(response.data.is_bbs) ? true : false;
		result.is_customer = "1".equals(response.data.is_customer) ? true
				: false;
		result.is_float = "1".equals(response.data.is_float) ? true : false;
		result.is_log = "1".equals(response.data.is_log) ? true : false;
		// "2" 表示记录全部日志
		if ("2".equals(response.data.is_log)) {
			result.is_log = true;
			result.is_all_log = true;
		} else {
			result.is_all_log = false;
		}

		// Codes 1 to 4 pick a named theme. Zero, negative or other codes fall back to the common
		// theme, so skin 5 gives ln4_theme_common.
		if(response.data.skin == 1){
			result.skin =  "ln4_theme_green" ;
		}else if(response.data.skin == 2){
			result.skin =  "ln4_theme_dark" ;
		}	else if(response.data.skin == 3){
			result.skin =  "ln4_theme_shine" ;
		}	else if(response.data.skin == 4){
			result.skin =  "ln4_theme_simple" ;
		}	else{
			result.skin =  "ln4_theme_common" ;
		}

		result.is_login = "1".equals(response.data.is_login) ? true : false;
		result.is_pay = "1".equals(response.data.is_pay) ? true : false;
		result.is_share = "1".equals(response.data.is_share) ? true : false;
		result.is_update = "1".equals(response.data.is_update) ? true : false;
		result.is_user = "1".equals(response.data.is_user) ? true : false;
		result.is_autologin = "1".equals(response.data.is_autologin) ? true : false;
		result.login_notice = response.data.login_notice;
		// All of these steps share one try block. If login_sec is "abc", then bind_sec, pos and
		// every red-dot flag stay at their defaults. In the catch, login_sec is set to 3 even when
		// it had already parsed and only a later step failed.
		try {
			result.login_sec = Integer.parseInt(response.data.login_sec);
			result.bind_sec = Integer.parseInt(response.data.bind_sec);
			result.pos = Integer.parseInt(response.data.pos);
			// is_red 每一位对应一个红点开关
			result.isFloatPointRed = "1".equals(response.data.is_red.substring(0,1));
			result.isUCenterRed = "1".equals(response.data.is_red.substring(1,2));
			result.isBbsRed = "1".equals(response.data.is_red.substring(2,3));
			result.isMsgRed = "1".equals(response.data.is_red.substring(3,4));
			result.isGiftRed = "1".equals(response.data.is_red.substring(4,5));
		} catch (Exception e) {
			e.printStackTrace();
			result.login_sec = 3;
		}
		result.txt_qq = response.data.txt_qq;
		result.qq = response.data.qq;
		result.txt_weixin = response.data.txt_weixin;
		result.weixin = response.data.weixin;
		result.txt_phone = response.data.txt_phone;
		result.phone = response.data.phone;
		result.notice = response.data.notice;
		result.pay_notice = response.data.pay_notice;
		result.reg_type = response.data.reg_type;
		result.user_url = response.data.user_url;
		result.protocalUrl = response.data.protocal_url;
		result.protocalVersion = response.data.protocal_version;
		result.isValroVan = "1".equals(response.data.is_valrovan);
		// Always the inverse of isValroVan, so a missing is_valrovan hides everything.
		result.isHideAllValroVan = "1".equals(response.data.is_valrovan) ? false : true ;
		result.isGuest = "1".equals(response.data.is_guest);
		result.isEmail = "1".equals(response.data.is_email);
		result.isShowGuestBind = "1".equals(response.data.is_bind);
		result.faceBookOnline = "1".equals(response.data.facebook_online);
		result.googleOnline = "1".equals(response.data.google_online);
		// is_bind "1" shows only guest binding, while "2" shows both guest and account binding. In
		// any other case isShowAccountBind stays false.
		if ("2".equals(response.data.is_bind)) {
			result.isShowGuestBind = true;
			result.isShowAccountBind = true;
		}

		// current_time 为秒级时间戳
		Calendar calendar = Calendar.getInstance();
		// Seconds are multiplied by 1000 in long arithmetic, so 60 becomes 60000 ms.
		calendar.setTimeInMillis(Long.parseLong(response.data.current_time)*1000);
		result.currentCalendar = calendar;

		return result;
	}
}
