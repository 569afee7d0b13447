/*
 * Builds the compat-update check. Each setter stores its argument in the inherited sorted params
 * map under the key shown, so calling a setter again overwrites the earlier value, and a field
 * never set is simply absent from the map.
 */
package com.valrovan.sdk.dto;

public class CheckCompatUpdateRequest extends BaseRequest {

    public void setAccess_token(String access_token) {
        params.put("access_token", access_token);
    }

    /**
     * time is taken as a string; the caller chooses its format.
     */
    public void setTime(String time) {
        params.put("time", time);
    }

    public void setGame_version(String game_version) {
        params.put("game_version", game_version);
    }

    public void setFusion_version(String fusion_version) {
        params.put("fusion_version", fusion_version);
    }

    public void setOfficial_version(String official_version) {
        params.put("official_version", official_version);
    }

    public void setPush_version(String push_version) {
        params.put("push_version", push_version);
    }

    public void setChannel_version(String channel_version) {
        params.put("channel_version", channel_version);
    }

    public void setPatch_version(String patch_version) {
        params.put("patch_version", patch_version);
    }

    public void setPackage_time(String package_time) {
        params.put("package_time", package_time);
    }

    public void setPatch_time(String patch_time) {
        params.put("patch_time", patch_time);
    }

    /**
     * md5 is one more string field; nothing here computes or checks it.
     */
    public void setMd5(String md5) {
        params.put("md5", md5);
    }

    public void setNetwork(String network) {
        params.put("network", network);
    }

    public void setVersion(String version) {
        params.put("version", version);
    }
}
