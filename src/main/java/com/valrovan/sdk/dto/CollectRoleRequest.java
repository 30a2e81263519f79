/*
 * Carries role event data (role, level, server, balance, guild and VIP fields) for one signed
 * request. makeUpKeyValueMap copies all fifteen fields into a map under keys equal to their field
 * names, and BaseRequest encodes and signs that map. Every value is a String, so numeric items
 * such as level or balance are sent as whatever text the caller set. A field left null is still
 * sent, as its key with an empty value, because BaseRequest swaps null for "" before signing.
 */
package com.valrovan.sdk.dto;

import java.util.TreeMap;

public class CollectRoleRequest extends BaseRequest {
    private String time;  //请求时间
    private String access_token;  //token
    private String channel;  //融合渠道id
    private String type;  //事件
    private String roleid;  //角色id
    private String rolename;  //角色name
    private String level;  //等级
    private String sex; // 性别
    private String server_id;  //伺服器id
    private String balance;  //余额
    private String partyname;  //帮派名
    private String sword;  //仙剑排名
    private String mount;  //坐骑/成就
    private String vip;  //vip等等级
    private String adver_ext;  //预留

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // The TreeMap reorders these puts, so the sign string runs access_token, adver_ext,
        // balance, channel, level, mount, partyname, roleid, rolename, server_id, sex, sword,
        // time, type, vip. Adding a parameter needs only one more put here.
        TreeMap<String, String> params = new TreeMap<String, String>();

        params.put("time", time);
        params.put("access_token", access_token);
        params.put("channel", channel);
        params.put("type", type);
        params.put("roleid", roleid);
        params.put("rolename", rolename);
        params.put("level", level);
        params.put("sex", sex);
        params.put("server_id", server_id);
        params.put("balance", balance);
        params.put("partyname", partyname);
        params.put("sword", sword);
        params.put("mount", mount);
        params.put("vip", vip);
        params.put("adver_ext", adver_ext);

        return params;
    }

    /**
     * Each setter only stores its value. The value is read when getHttpPostContent calls
     * makeUpKeyValueMap, so a change made after a body was built is not in that body.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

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

    public String getAdver_ext() {
        return adver_ext;
    }

    public void setAdver_ext(String adver_ext) {
        this.adver_ext = adver_ext;
    }
}
