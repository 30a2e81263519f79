/*
 * Holds a login reply whose public data object carries tokens, user identifiers, IP location
 * fields, a new-user flag and an ext string. Data keeps each value as stored by its setters.
 * getExtAsJson is the only method that does more than return a field: it URL-decodes ext and
 * parses it, and falls back to an empty object when that fails.
 */
package com.valrovan.sdk.dto;

import java.net.URLDecoder;

import org.json.JSONObject;

public class LoginResponse extends BaseResponse{

	public Data data;
	
	/**
	 * Data is a non-static inner class, so creating one directly needs an enclosing LoginResponse
	 * instance, as in response.new Data().
	 */
	public class Data {
		private String access_token;
		private String channel_uid;
		private String account;
		private String ext;
		/**
		 * A primitive int, so it reads 0 when never set rather than null.
		 */
		private int is_new_user;
		private String ip_area;
		private String ip_info;
		private String uid;
		private String ip_iso;
		private String token;
		private String login_token;
		private String user_id;
		private String user_name;
		private String union_uid;
		
		public String getAccess_token() {
			return access_token;
		}
		public String getAccount() {
			return account;
		}
		public String getChannel_uid() {
			return channel_uid;
		}
		
		public String getExt() {
			return ext;
		}
		
		/**
		 * Decodes ext as UTF-8 and then parses it, so "%7B%22a%22%3A1%7D" becomes {"a":1}. Any
		 * failure, including a null ext or text that is not a JSON object, prints ext and the
		 * trace and yields an empty JSONObject, so callers never get null. Each call builds a new
		 * object, and edits to it do not change ext.
		 */
		public JSONObject getExtAsJson() {
			JSONObject json = null;
			try {
				json = new JSONObject(URLDecoder.decode(ext, "UTF-8"));
			} catch (Exception e) {
				System.out.println("ext="+ext);
				e.printStackTrace();
				json = new JSONObject();
			}
			return json;
		}
		
		public String getIp_area() {
			return ip_area;
		}
		public String getIp_info() {
			return ip_info;
		}
		public String getIp_iso() {
			return ip_iso;
		}
		
		public int getIs_new_user() {
			return is_new_user;
		}
		public String getLogin_token() {
			return login_token;
		}
		
		public String getToken() {
			return token;
		}
		public String getUid() {
			return uid;
		}
		
		public String getUnion_uid() {
			return union_uid;
		}
		public String getUser_id() {
			return user_id;
		}
		public String getUser_name() {
			return user_name;
		}
		public void setAccess_token(String accessToken) {
			access_token = accessToken;
		}
		public void setAccount(String accoutn) {
			account = accoutn;
		}
		public void setChannel_uid(String channelUid) {
			channel_uid = channelUid;
		}
		public void setExt(String ext) {
			this.ext = ext;
		}
		public void setIp_area(String ipArea) {
			ip_area = ipArea;
		}
		public void setIp_info(String ipInfo) {
			ip_info = ipInfo;
		}
		public void setIp_iso(String ipIso) {
			ip_iso = ipIso;
		}
		public void setIs_new_user(int isNewUser) {
			is_new_user = isNewUser;
		}
		
		public void setLogin_token(String loginToken) {
			login_token = loginToken;
		}
		public void setToken(String token) {
			this.token = token;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		
		public void setUnion_uid(String unionUid) {
			union_uid = unionUid;
		}
		
		
		
		public void setUser_id(String userId) {
			user_id = userId;
		}
		public void setUser_name(String userName) {
			user_name = userName;
		}
		
	}
	
}
