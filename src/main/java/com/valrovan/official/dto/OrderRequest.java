/*
 * Order request DTO with fourteen string fields, each with a getter and setter, that
 * makeUpKeyValueMap copies into a sorted map keyed by the same snake_case names as the fields.
 * Callers set fields through the setters and then ask for the map, which is the only place the
 * fields are gathered together. Every value stays a string, so amount, level and time carry
 * whatever text was set, with no parsing or range check.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

public class OrderRequest extends BaseRequest {

    // 时间
    private String time;
    // access_token
    private String access_token;
    // CP订单号
    private String cp_order_id;
    // 订单名称
    private String order_name;
    // 金额
    private String amount;
    // 支付方式
    private String paytype;
    // 类型
    private String type;
    // 服务器编号
    private String server_no;
    // 角色名称
    private String rolename;
    // 角色ID
    private String roleid;
    // 角色等级
    private String level;
    // 透传参数
    private String extension;
    // 订单凭证
    private String token;
    // 商品sku
    private String sku;

    public String getAccess_token() {
        return access_token;
    }

    public String getAmount() {
        return amount;
    }

    public String getCp_order_id() {
        return cp_order_id;
    }

    public String getExtension() {
        return extension;
    }

    public String getLevel() {
        return level;
    }

    public String getOrder_name() {
        return order_name;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getServer_no() {
        return server_no;
    }

    public String getSku() {
        return sku;
    }

    public String getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    /**
     * Builds a fresh TreeMap on each call, so editing the returned map never changes the fields.
     * TreeMap orders String keys naturally, so iteration yields access_token, amount, cp_order_id,
     * extension, level, order_name, paytype, roleid, rolename, server_no, sku, time, token, type
     * whatever the put order below. For example, roleid is put after rolename but still sorts
     * first because 'i' comes before 'n'.
     */
    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        TreeMap<String, String> keyValueMap = new TreeMap<>();
        // Unset fields go in as null values, which TreeMap accepts for values, so all fourteen
        // keys are always present.
        keyValueMap.put("time", this.time);
        keyValueMap.put("access_token", this.access_token);
        keyValueMap.put("cp_order_id", this.cp_order_id);
        keyValueMap.put("order_name", this.order_name);
        keyValueMap.put("amount", this.amount);
        keyValueMap.put("paytype", this.paytype);
        keyValueMap.put("type", this.type);
        keyValueMap.put("server_no", this.server_no);
        keyValueMap.put("rolename", this.rolename);
        keyValueMap.put("level", this.level);
        keyValueMap.put("extension", this.extension);
        keyValueMap.put("roleid", this.roleid);
        keyValueMap.put("token", this.token);
        keyValueMap.put("sku", this.sku);

        return keyValueMap;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setServer_no(String server_no) {
        this.server_no = server_no;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }
}
