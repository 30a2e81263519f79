/*
 * Gathers the fields of an order as plain strings and turns them into a sorted key/value map
 * through makeUpKeyValueMap. Setters only store values and do no checking or formatting. Callers
 * must therefore fill every field in the form the receiving side expects before building the map.
 * Each map key is the field's own name, so the map mirrors the object one to one.
 */
package com.valrovan.sdk.dto;

import java.util.TreeMap;

/**
 * 订单请求，向服务端创建订单
 * 
 *
 */
public class OrderRequest extends BaseRequest {
	/**
	 * Every value, including amount and total_fee, is a String. Number formatting, such as writing
	 * 6 as "6.00", is left to the caller.
	 */
	private String time;
	private String access_token;
	private String order_id;
	private String order_name;
	private String is_lnpay;
	private String amount;
	private String total_fee;
	private String server;
	private String role;
	private String level;
	private String ext;
	private String ver;
	private String roleid;
	private String channel_adver;
	private String pay_callback;
	private String flag;
	private String ln_pay_req;
	private String split_order;
	private String appsFlyerId;
	
	public String getAccess_token() {
		return access_token;
	}
	
	public String getAmount() {
		return amount;
	}
	public String getAppsFlyerId() {
		return appsFlyerId;
	}
	
	public String getChannel_adver() {
		return channel_adver;
	}
	public String getExt() {
		return ext;
	}
	public String getFlag() {
		return flag;
	}
	
	public String getIs_lnpay() {
		return is_lnpay;
	}
	
	public String getLevel() {
		return level;
	}
	public String getLn_pay_req() {
		return ln_pay_req;
	}
	public String getOrder_id() {
		return order_id;
	}
	public String getOrder_name() {
		return order_name;
	}
	
	public String getPay_callback() {
		return pay_callback;
	}
	
	public String getRole() {
		return role;
	}
	public String getRoleid() {
		return roleid;
	}
	public String getServer() {
		return server;
	}
	public String getSplit_order() {
		return split_order;
	}
	public String getTime() {
		return time;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public String getVer() {
		return ver;
	}

	/**
	 * Builds a new TreeMap on each call, so keys come out in natural String order whatever order
	 * they are put in. Here that order is access_token, amount, appsFlyerId, channel_adver, ext,
	 * flag, is_lnpay, and so on, down to ver. Fields never set are still put in with null values,
	 * which TreeMap accepts. Changing the returned map does not touch this request.
	 */
	@Override
	public TreeMap<String, String> makeUpKeyValueMap() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		
		params.put("time", time);
		params.put("access_token", access_token);
		params.put("order_id", order_id);
		params.put("order_name", order_name);
		params.put("is_lnpay", is_lnpay);
		params.put("amount", amount);
		params.put("total_fee", total_fee);
		params.put("server", server);
		params.put("role", role);
		params.put("level", level);
		params.put("ext", ext);
		params.put("ver", ver);
		params.put("roleid", roleid);
		params.put("channel_adver", channel_adver);
		params.put("pay_callback", pay_callback);
		params.put("flag", flag);
		params.put("ln_pay_req", ln_pay_req);
		params.put("split_order", split_order);
		// This key is camelCase while the others use underscores. It still sorts third, right
		// after "amount", because 'm' comes before 'p'.
		params.put("appsFlyerId", appsFlyerId);
		
		return params;
	}
	public void setAccess_token(String accessToken) {
		access_token = accessToken;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setAppsFlyerId(String appsFlyerId) {
		this.appsFlyerId = appsFlyerId;
	}
	public void setChannel_adver(String channelAdver) {
		channel_adver = channelAdver;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	public void setIs_lnpay(String isLnpay) {
		is_lnpay = isLnpay;
	}
	
	public void setLevel(String level) {
		this.level = level;
	}
	public void setLn_pay_req(String lnPayReq) {
		ln_pay_req = lnPayReq;
	}
	public void setOrder_id(String orderId) {
		order_id = orderId;
	}
	public void setOrder_name(String orderName) {
		order_name = orderName;
	}
	
	public void setPay_callback(String payCallback) {
		pay_callback = payCallback;
	}
	
	public void setRole(String role) {
		this.role = role;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public void setSplit_order(String splitOrder) {
		split_order = splitOrder;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	public void setTotal_fee(String totalFee) {
		total_fee = totalFee;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	
	
}
