/*
 * Carries one game role's details as plain strings with getters and setters, for the SDK to
 * report. The type field tells which role event the data belongs to, and the other fields describe
 * the role, its server and its account state. The class does no checks, parsing or defaults, so
 * unset fields stay null.
 */
package com.valrovan.sdk.vo;

/**
 * 游戏角色信息 (type: "1" 创建角色, "2" 升级, "3" 进入游戏)
 */
public class GameRoleBean {
    /**
     * Compared as text: "1", "2" and "3" are the values named in the class comment, and the bean
     * itself accepts any string.
     */
    private String type;
    private String roleid;
    private String rolename;
    /**
     * Level, balance and vip are numeric in meaning but held as strings, so a level of "15" is
     * stored and returned exactly as the game gave it.
     */
    private String level;
    private String sex;
    /**
     * The accessors keep the field names as they stand, underscore included, as in getServer_id
     * and setServer_name.
     */
    private String server_id;
    private String server_name;
    private String balance;
    private String partyname;
    private String sword;
    private String mount;
    private String vip;
    private String channel;
    private String roleCreateTime;
    private String ext;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getSword() {
        return sword;
    }

    public void setSword(String sword) {
        this.sword = sword;
    }

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
