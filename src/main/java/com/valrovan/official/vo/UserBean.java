/*
 * Holds one login account and converts it to and from a JSON string. toJSONString writes six
 * fields: account, login_token, password, type, last_time and account_type. parseJSONString reads
 * the same six back. The binding flags, guest flag, union_uid and sms_code are kept only in memory
 * and never pass through the string.
 */
package com.valrovan.official.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean {

	public static final int UNKNOWN_TYPE = 0;
	public static final int SIMPLE_LOGIN = 11;
	public static final int GUEST_LOGIN = 12;
	public static final int SMS_LOGIN = 13;


	/**
	 * 游客类型
	 */
	public static final int GUEST_TYPE = 1;
	/**
	 * 账号类型
	 */
	public static final int SIMPLE_TYPE = 2;
	/**
	 * 手机类型
	 */
	public static final int PHONE_TYPE = 3;
	/**
	 * 邮箱类型
	 */
	public static final int EMAIL_ACCOUNT_TYPE = 4;
	/**
	 * Google类型
	 */
	public static final int GOOGLE_ACCOUNT_TYPE = 5;
	/**
	 * FaceBook类型
	 */
	public static final int FACEBOOK_ACCOUNT_TYPE = 6;
	/**
	 * 邮箱验证码登录
	 */
	public static final int EMAIL_CODE_LOGIN = 5;
	/**
	 * Facebook登录
	 */
	public static final int FACEBOOK_TYPE = 4;
	/**
	 * Google登录
	 */
	public static final int GOOGLE_TYPE = 4;

	private String account;
	private int account_type;
	private boolean isBind;
	private boolean isEmailBind;
	private boolean isBindEmail;
	/**
	 * Starts as an empty string, and last_time starts at 0, so a bean made with the no-argument
	 * constructor has these values even before parsing. account and password start as null
	 * instead.
	 */
	private String login_token = "";
	private long last_time = 0;
	private String password;
	private int type;
	private String union_uid;
	private String sms_code;
	private boolean isGuest;

	public UserBean() {
	}

	/**
	 * Returns null instead of throwing when the string is not JSON or any of the six keys is
	 * missing or cannot be read as the needed type. Every key is required, including password.
	 */
	public static UserBean parseJSONString(String jsonString) {
		UserBean user = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// The bean is created before any reads, and the catch sets it back to null. A failure
			// partway through therefore never returns a half-filled object.
			user = new UserBean();
			user.setAccount(jsonObject.getString("account"));
			user.setLogin_token(jsonObject.getString("login_token"));
			user.setType(jsonObject.getInt("type"));
			user.setLast_time(jsonObject.getLong("last_time"));
			user.setAccount_type(jsonObject.getInt("account_type"));
			user.setPassword(jsonObject.getString("password"));
		} catch (JSONException e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	}

	public String getAccount() {
		return account;
	}

	public int getAccount_type() {
		return account_type;
	}

	public long getLast_time() {
		return last_time;
	}

	public String getLogin_token() {
		return login_token;
	}

	public String getPassword() {
		return password;
	}
	public String getSms_code() {
		return sms_code;
	}

	public int getType() {
		return type;
	}

	public String getUnion_uid() {
		return union_uid;
	}

	public boolean isBind() {
		return isBind;
	}

	public boolean isBindEmail() {
		return isBindEmail;
	}

	public boolean isEmailBind() {
		return isEmailBind;
	}

	public boolean isGuest() {
		return isGuest;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAccount_type(int account_type) {
		this.account_type = account_type;
	}

	public void setBind(boolean bind) {
		isBind = bind;
	}

	public void setBindEmail(boolean bindEmail) {
		isBindEmail = bindEmail;
	}

	public void setEmailBind(boolean emailBind) {
		isEmailBind = emailBind;
	}

	public void setGuest(boolean guest) {
		isGuest = guest;
	}

	public void setLast_time(long last_time) {
		this.last_time = last_time;
	}

	public void setLogin_token(String login_token) {
		this.login_token = login_token;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnion_uid(String union_uid) {
		this.union_uid = union_uid;
	}

	/**
	 * Uses the same keys that parseJSONString reads, so the output can be parsed back into a bean.
	 * If a put throws, the keys already written are kept and their text is still returned.
	 */
	public String toJSONString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account", this.account);
			jsonObject.put("login_token", this.login_token);
			jsonObject.put("password", this.password);
			jsonObject.put("type", this.type);
			jsonObject.put("last_time", this.last_time);
			jsonObject.put("account_type", this.account_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
}
