/*
 * Mutable holder of one role's data as the game passes it to the SDK. Each field has a plain
 * getter and setter, and nothing is checked, converted or defaulted.
 */
package com.valrovan.sdk.vo;

/**
 * The role data the game gives to setRoleData. type: "1" role created, "2" level up, "3" entered the
 * game (starts the online-time reports).
 */
public class GameRoleBean {

    /**
     * Every value, numeric-looking ones such as level, balance and vip included, is kept as a
     * string and stays null until its setter runs. type takes the codes the class comment lists,
     * written as text.
     */
    private String type;
    /**
     * Accessor names keep the field names exactly, underscore included, as in getServer_id and
     * setServer_id.
     */
    private String server_id;
    private String roleid;
    private String rolename;
    private String level;
    private String channel;
    /**
     * Kept as the text the game supplies; no date format is imposed or checked.
     */
    private String roleCreateTime;
    /**
     * Free-form extra data; it is stored as given.
     */
    private String ext;
    private String balance;
    private String mount;
    private String partyname;
    private String sex;
    private String sword;
    private String vip;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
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

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
