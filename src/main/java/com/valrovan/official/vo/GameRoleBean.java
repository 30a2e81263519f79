/*
 * A mutable holder for one role report: every field is a String with a plain getter and setter and
 * no checks, so numeric values such as level, balance, vip and server_id are carried as text
 * exactly as the caller set them. Each field stays null until its setter is called, and nothing
 * fills in defaults.
 */
package com.valrovan.official.vo;

/**
 * 游戏角色信息（角色上报）
 */
public class GameRoleBean {
    // 余额
    private String balance;
    // 渠道
    private String channel;
    // 等级
    private String level;
    // 坐骑
    private String mount;
    // 帮派名称
    private String partyname;
    // 角色id
    private String roleid;
    // 角色名
    private String rolename;
    // 服务器id
    private String server_id;
    // 性别
    private String sex;
    // 战力
    private String sword;
    // 上报类型: 1 创建角色, 2 升级, 3 进入游戏
    private String type;
    // vip 等级
    private String vip;

    /**
     * Nothing is converted, trimmed or validated: a getter returns exactly the value the setter
     * last stored, even an empty string.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    /**
     * The accessor names follow the field names as they are, with the underscore, e.g.
     * getServer_id and setServer_id.
     */
    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSword() {
        return sword;
    }

    public void setSword(String sword) {
        this.sword = sword;
    }

    /**
     * The type is compared as text by callers, so "3" and " 3" are different values; nothing here
     * normalizes it.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
