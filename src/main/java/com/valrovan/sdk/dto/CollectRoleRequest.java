/*
 * Role report with fourteen setters, each putting one string into params, so numbers such as
 * level, balance and vip arrive already formatted. Because params is a TreeMap, the keys come out
 * in alphabetical order: access_token, balance, channel, level, and so on. roleid, rolename,
 * level, server_id and type share names with GameRoleBean's fields, but its ext has no key here.
 */
package com.valrovan.sdk.dto;

public class CollectRoleRequest extends BaseRequest {

    public void setAccess_token(String access_token) {
        params.put("access_token", access_token);
    }

    public void setBalance(String balance) {
        params.put("balance", balance);
    }

    public void setChannel(String channel) {
        params.put("channel", channel);
    }

    public void setLevel(String level) {
        params.put("level", level);
    }

    public void setMount(String mount) {
        params.put("mount", mount);
    }

    public void setPartyname(String partyname) {
        params.put("partyname", partyname);
    }

    public void setRoleid(String roleid) {
        params.put("roleid", roleid);
    }

    public void setRolename(String rolename) {
        params.put("rolename", rolename);
    }

    public void setServer_id(String server_id) {
        params.put("server_id", server_id);
    }

    public void setSex(String sex) {
        params.put("sex", sex);
    }

    public void setSword(String sword) {
        params.put("sword", sword);
    }

    public void setTime(String time) {
        params.put("time", time);
    }

    public void setType(String type) {
        params.put("type", type);
    }

    public void setVip(String vip) {
        params.put("vip", vip);
    }
}
