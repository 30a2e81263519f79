/*
 * Builds the signed role report from the game's role details and the user's access token and id.
 * Every field is a String the caller sets, including numbers such as level, vip and balance; any
 * left unset is sent as an empty string.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * Request DTO for the role report (type 1 create, 2 level up, 3 enter game).
 */
public class RoleRequest extends BaseRequest {

    // 时间（秒）
    private String time;
    // access_token
    private String access_token;
    // 当前用户编号
    private String union_uid;
    // 上报类型
    private String type;
    // 服务器编号
    private String server_id;
    // 角色ID
    private String roleid;
    // 角色名称
    private String rolename;
    // 角色等级
    private String level;
    // vip等级
    private String vip;
    // 余额
    private String balance;
    // 帮派
    private String partyname;
    // 性别
    private String sex;
    // 战力
    private String sword;
    // 坐骑
    private String mount;
    // 渠道
    private String channel;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // Starts from an empty map, so exactly these fifteen keys are signed. Sorted, the sign
        // string runs access_token, balance, channel, level, mount, partyname, roleid, rolename,
        // server_id, sex, sword, time, type, union_uid, vip.
        TreeMap<String, String> keyValueMap = new TreeMap<>();
        keyValueMap.put("time", this.time);
        keyValueMap.put("access_token", this.access_token);
        keyValueMap.put("union_uid", this.union_uid);
        keyValueMap.put("type", this.type);
        keyValueMap.put("server_id", this.server_id);
        keyValueMap.put("roleid", this.roleid);
        keyValueMap.put("rolename", this.rolename);
        keyValueMap.put("level", this.level);
        keyValueMap.put("vip", this.vip);
        keyValueMap.put("balance", this.balance);
        keyValueMap.put("partyname", this.partyname);
        keyValueMap.put("sex", this.sex);
        keyValueMap.put("sword", this.sword);
        keyValueMap.put("mount", this.mount);
        keyValueMap.put("channel", this.channel);
        return keyValueMap;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setUnion_uid(String union_uid) {
        this.union_uid = union_uid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSword(String sword) {
        this.sword = sword;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    /**
     * Setters store values unchecked, so whatever format the game supplies is signed and sent as
     * is.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }
}
