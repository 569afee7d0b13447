/*
 * Request whose eight string fields makeUpKeyValueMap exposes as a sorted key-to-value map.
 */
package com.valrovan.sdk.dto;

import java.util.TreeMap;

public class UploadOnlineRequest extends BaseRequest {

    private String time;
    private String access_token;
    private String ver;
    private String roleid;
    private String server_id;
    /**
     * Seconds are kept as text, so the caller formats the count, as 90 becomes "90".
     */
    private String seconds;
    /**
     * type and channel are passed through unchanged; this class gives them no fixed values.
     */
    private String type;
    private String channel;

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

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getSeconds() {
        return seconds;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * A TreeMap orders keys by string comparison, so entries come out as access_token, channel,
     * roleid, seconds, server_id, time, type, ver whatever the insertion order. Unset fields
     * become entries with null values rather than being left out, and a fresh map is built on each
     * call.
     */
    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("time", time);
        params.put("access_token", access_token);
        params.put("ver", ver);
        params.put("roleid", roleid);
        params.put("server_id", server_id);
        params.put("seconds", seconds);
        params.put("type", type);
        params.put("channel", channel);
        return params;
    }
}
