/*
 * Request DTO with ten string fields, each with a getter and setter, that makeUpKeyValueMap turns
 * into a sorted map whose keys match the field names. Like the other BaseRequest subclasses shown,
 * callers fill the fields through setters and then read the map.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

public class RedBateGetRequest extends BaseRequest {

    // 时间
    private String time;
    // 本次会话的凭证
    private String access_token;
    // 乐牛用户编号
    private String ln_uid;
    // 服务器编号
    private String server_no;
    // 角色编号
    private String role_id;
    // 角色等级
    private String level;
    // 角色名字
    private String role_name;
    // 服务器名字
    private String server_name;
    // TK
    private String tk;
    // 渠道登录凭证
    private String f_access_token;


    public String getAccess_token() {
        return access_token;
    }

    public String getF_access_token() {
        return f_access_token;
    }

    public String getLevel() {
        return level;
    }

    public String getLn_uid() {
        return ln_uid;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getServer_no() {
        return server_no;
    }

    public String getTime() {
        return time;
    }

    public String getTk() {
        return tk;
    }

    /**
     * Returns a new TreeMap on each call, iterated in natural key order: access_token,
     * f_access_token, level, ln_uid, role_id, role_name, server_name, server_no, time, tk. For
     * instance server_name precedes server_no because, after the shared server_n prefix, 'a' sorts
     * before 'o'. Fields never set are stored with null values rather than left out, so the map
     * always holds ten keys.
     */
    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        TreeMap<String, String> keyValueMap = new TreeMap<>();
        keyValueMap.put("time", this.time);
        keyValueMap.put("access_token", this.access_token);
        keyValueMap.put("ln_uid", this.ln_uid);
        keyValueMap.put("server_no", this.server_no);
        keyValueMap.put("role_id", this.role_id);
        keyValueMap.put("level", this.level);
        keyValueMap.put("role_name", this.role_name);
        keyValueMap.put("server_name", this.server_name);
        keyValueMap.put("tk", this.tk);
        keyValueMap.put("f_access_token", this.f_access_token);
        return keyValueMap;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setF_access_token(String f_access_token) {
        this.f_access_token = f_access_token;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLn_uid(String ln_uid) {
        this.ln_uid = ln_uid;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setServer_no(String server_no) {
        this.server_no = server_no;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }
}
