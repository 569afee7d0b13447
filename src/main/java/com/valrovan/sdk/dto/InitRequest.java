/*
 * Device-registration request with twenty-eight setters, each putting one string into params under
 * its own key; a second call replaces the first value, and an unset key is absent. Unlike the
 * other requests shown, it has no access_token setter and carries appid as an ordinary field. Keys
 * stay distinct even when their names are close: version, ver, sdkver, adver and channel_version
 * are five separate entries, as are udid, uuid, foreign_uuid and unique_device.
 */
package com.valrovan.sdk.dto;

public class InitRequest extends BaseRequest {

    public void setAppid(String appid) {
        params.put("appid", appid);
    }

    public void setDevice(String device) {
        params.put("device", device);
    }

    public void setIdfa(String idfa) {
        params.put("idfa", idfa);
    }

    public void setIdfv(String idfv) {
        params.put("idfv", idfv);
    }

    public void setImei(String imei) {
        params.put("imei", imei);
    }

    public void setImsi(String imsi) {
        params.put("imsi", imsi);
    }

    public void setMac(String mac) {
        params.put("mac", mac);
    }

    public void setModel(String model) {
        params.put("model", model);
    }

    public void setNetwork(String network) {
        params.put("network", network);
    }

    public void setOther(String other) {
        params.put("other", other);
    }

    public void setScreen(String screen) {
        params.put("screen", screen);
    }

    public void setSdkver(String sdkver) {
        params.put("sdkver", sdkver);
    }

    public void setSerial(String serial) {
        params.put("serial", serial);
    }

    public void setSysname(String sysname) {
        params.put("sysname", sysname);
    }

    public void setSysteminfo(String systeminfo) {
        params.put("systeminfo", systeminfo);
    }

    public void setTime(String time) {
        params.put("time", time);
    }

    public void setUdid(String udid) {
        params.put("udid", udid);
    }

    public void setUuid(String uuid) {
        params.put("uuid", uuid);
    }

    public void setForeign_uuid(String foreign_uuid) {
        params.put("foreign_uuid", foreign_uuid);
    }

    /**
     * is_emulator is a string like every other value; the caller chooses how to write the flag.
     */
    public void setIs_emulator(String is_emulator) {
        params.put("is_emulator", is_emulator);
    }

    public void setVersion(String version) {
        params.put("version", version);
    }

    public void setUnique_device(String unique_device) {
        params.put("unique_device", unique_device);
    }

    public void setVer(String ver) {
        params.put("ver", ver);
    }

    /**
     * With TreeMap ordering, adver sorts before appid, and foreign_uuid before idfa and imei.
     */
    public void setAdver(String adver) {
        params.put("adver", adver);
    }

    public void setChannel_version(String channel_version) {
        params.put("channel_version", channel_version);
    }

    public void setPackage_name(String package_name) {
        params.put("package_name", package_name);
    }

    /**
     * oaid is stored like any other field; nothing in this class obtains it.
     */
    public void setOaid(String oaid) {
        params.put("oaid", oaid);
    }

    public void setSubpackage_name(String subpackage_name) {
        params.put("subpackage_name", subpackage_name);
    }
}
