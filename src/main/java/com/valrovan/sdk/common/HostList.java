/*
 * Static table of server base URLs for each environment key, built once when the class loads. Each
 * key maps to an ordered list of Host entries, each holding a URL, a timeout and an lnHost value.
 * Constant.Api.getHosts picks a list by FusionSdkContext.host and uses getDefault when the key is
 * missing. The list order is kept, so a caller walking a list meets the first entry first.
 */
package com.valrovan.sdk.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器域名，包括正式域名与备用域名
 *
 */
public class HostList {

    /**
     * One candidate server. url is where to connect and timeout is stored alongside it (15 for
     * every entry here). lnHost is empty for name-based URLs; it carries a host name only beside
     * the numeric-address URLs in the "cn" list.
     */
    public static class Host {
        public String url;
        public int timeout;
        public String lnHost;

        public Host(String url, int timeout, String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }

    /**
     * A mutable HashMap filled in the static block. Keys must match FusionSdkContext.host exactly,
     * including case: "zh-tw" matches, but "ZH-TW" does not.
     */
    public static final Map<String, List<Host>> HOSTS = new HashMap<>();

    static {
        List<Host> sdkHosts = new ArrayList<>();
        sdkHosts.add(new Host("https://api-primary.example", 15, ""));
        // The "cn" list alternates a name URL with a numeric-address URL whose lnHost holds that
        // same name, first for the primary server and then for the backup.
        sdkHosts.add(new Host("https://203.0.113.10", 15, "api-primary.example"));
        sdkHosts.add(new Host("https://api-backup.example", 15, ""));
        sdkHosts.add(new Host("https://203.0.113.11", 15, "api-backup.example"));
        HOSTS.put("cn", sdkHosts);

        List<Host> sdkHongkongHosts = new ArrayList<>();
        // This list and the ones after it repeat one URL three times, so a caller walking the list
        // reaches the same server up to three times.
        sdkHongkongHosts.add(new Host("https://sdk-xm.example", 15, ""));
        sdkHongkongHosts.add(new Host("https://sdk-xm.example", 15, ""));
        sdkHongkongHosts.add(new Host("https://sdk-xm.example", 15, ""));
        HOSTS.put("zh-xm", sdkHongkongHosts);

        List<Host> sdkTaiwanHosts = new ArrayList<>();
        sdkTaiwanHosts.add(new Host("https://sdk-tw.example", 15, ""));
        sdkTaiwanHosts.add(new Host("https://sdk-tw.example", 15, ""));
        sdkTaiwanHosts.add(new Host("https://sdk-tw.example", 15, ""));
        HOSTS.put("zh-tw", sdkTaiwanHosts);

        List<Host> sdkAmericaHosts = new ArrayList<>();
        sdkAmericaHosts.add(new Host("https://sdk-global.example", 15, ""));
        sdkAmericaHosts.add(new Host("https://sdk-global.example", 15, ""));
        sdkAmericaHosts.add(new Host("https://sdk-global.example", 15, ""));
        HOSTS.put("en-xm", sdkAmericaHosts);

        List<Host> sdkUSHosts = new ArrayList<>();
        sdkUSHosts.add(new Host("https://sdk-global.example", 15, ""));
        sdkUSHosts.add(new Host("https://sdk-global.example", 15, ""));
        sdkUSHosts.add(new Host("https://sdk-global.example", 15, ""));
        HOSTS.put("en-us", sdkUSHosts);

        List<Host> sdkVNHosts = new ArrayList<>();
        sdkVNHosts.add(new Host("https://sdk-vn.example", 15, ""));
        sdkVNHosts.add(new Host("https://sdk-vn.example", 15, ""));
        sdkVNHosts.add(new Host("https://sdk-vn.example", 15, ""));
        HOSTS.put("vi-vn", sdkVNHosts);

        List<Host> sdkTaiwanLNHosts = new ArrayList<>();
        sdkTaiwanLNHosts.add(new Host("https://sdk-twln.example", 15, ""));
        sdkTaiwanLNHosts.add(new Host("https://sdk-twln.example", 15, ""));
        sdkTaiwanLNHosts.add(new Host("https://sdk-twln.example", 15, ""));
        HOSTS.put("zh-tw-ln", sdkTaiwanLNHosts);

        List<Host> sdkTaiwan9SHosts = new ArrayList<>();
        sdkTaiwan9SHosts.add(new Host("https://sdk-partner.example", 15, ""));
        sdkTaiwan9SHosts.add(new Host("https://sdk-partner.example", 15, ""));
        sdkTaiwan9SHosts.add(new Host("https://sdk-partner.example", 15, ""));
        HOSTS.put("tw-9s", sdkTaiwan9SHosts);

        List<Host> sdkSouthVNHosts = new ArrayList<>();
        sdkSouthVNHosts.add(new Host("https://sdk-sh.example", 15, ""));
        sdkSouthVNHosts.add(new Host("https://sdk-sh.example", 15, ""));
        sdkSouthVNHosts.add(new Host("https://sdk-sh.example", 15, ""));
        HOSTS.put("sy8", sdkSouthVNHosts);

        // ln_host=local: a server on this machine (the local stand-in of the tests and the start).
        List<Host> localHosts = new ArrayList<>();
        // The "local" key has a single plain-http entry pointing at this machine, unlike the
        // four-entry "cn" list and the three-entry lists above.
        localHosts.add(new Host("http://127.0.0.1:18686", 15, ""));
        HOSTS.put("local", localHosts);

    }

    /**
     * Returns the stored "cn" list itself, not a copy, so a caller that modifies it modifies the
     * shared table.
     */
    public static final List<Host> getDefault() {
        return HOSTS.get("cn");
    }
}
