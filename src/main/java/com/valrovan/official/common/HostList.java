/*
 * Keeps a static registry that maps a host key such as "cn" or "zh-tw" to an ordered list of API
 * endpoints. The static block fills the map once, when the class is first loaded, so every lookup
 * sees the full table. Constant.Api.getHosts selects a list by key and uses getDefault when the
 * key is unknown. The map, the lists and the Host fields are all public and mutable, so a change
 * made anywhere is seen by every caller.
 */
package com.valrovan.official.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostList {

    /**
     * Plain holder for one endpoint: a base url, a timeout of 15 in every entry here, and lnHost,
     * which is empty in every entry here.
     */
    public static class Host {
        public Host(String url, int timeout, String lnHost){
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }

        public String url;
        public int timeout;
        public String lnHost;
    }

    /**
     * A HashMap with no synchronization; the static block finishes filling it before any code
     * outside the class can reach it.
     */
    public static final Map<String, List<Host>> HOSTS = new HashMap<String, List<Host>>();

    static {
        List<Host> cn = new ArrayList<Host>();
        cn.add(new Host("https://api.sdk.gamesdk.example", 15, ""));
        cn.add(new Host("https://api.gamesdk.example", 15, ""));
        cn.add(new Host("https://apisdk.gamesdk.example",  15, ""));
        HOSTS.put("cn", cn);

        List<Host> xm = new ArrayList<Host>();
        xm.add(new Host("https://sdk1.partner-a.example", 15, ""));
        xm.add(new Host("https://sdk1.partner-a.example",  15, ""));
        xm.add(new Host("https://sdk1.partner-a.example", 15, ""));
        HOSTS.put("zh-xm", xm);

        List<Host> tw = new ArrayList<Host>();
        tw.add(new Host("https://twsdk401.partner-a.example", 15, ""));
        tw.add(new Host("https://twsdk401.partner-a.example",  15, ""));
        tw.add(new Host("https://twsdk401.partner-a.example", 15, ""));
        HOSTS.put("zh-tw", tw);

        List<Host> xmen = new ArrayList<Host>();
        xmen.add(new Host("https://sdk401.partner-a.example", 15, ""));
        xmen.add(new Host("https://sdk401.partner-a.example",  15, ""));
        xmen.add(new Host("https://sdk401.partner-a.example", 15, ""));
        HOSTS.put("en-xm", xmen);

        List<Host> xmus = new ArrayList<Host>();
        xmus.add(new Host("https://sdk401.partner-a.example", 15, ""));
        xmus.add(new Host("https://sdk401.partner-a.example",  15, ""));
        xmus.add(new Host("https://sdk401.partner-a.example", 15, ""));
        HOSTS.put("en-us", xmus);

        List<Host> vi = new ArrayList<Host>();
        vi.add(new Host("https://sdk501.partner-a.example", 15, ""));
        vi.add(new Host("https://sdk501.partner-a.example",  15, ""));
        vi.add(new Host("https://sdk501.partner-a.example", 15, ""));
        HOSTS.put("vi-vn", vi);

        List<Host> tw_ln = new ArrayList<Host>();
        tw_ln.add(new Host("https://sdk401.gamesdk.example", 15, ""));
        tw_ln.add(new Host("https://sdk401.gamesdk.example",  15, ""));
        tw_ln.add(new Host("https://sdk401.gamesdk.example", 15, ""));
        HOSTS.put("zh-tw-ln", tw_ln);

        List<Host> tw_9s = new ArrayList<Host>();
        tw_9s.add(new Host("https://sdk401.partner-b.example", 15, ""));
        tw_9s.add(new Host("https://sdk401.partner-b.example", 15, ""));
        tw_9s.add(new Host("https://sdk401.partner-b.example", 15, ""));
        HOSTS.put("tw-9s", tw_9s);

        List<Host> sy8 = new ArrayList<Host>();
        sy8.add(new Host("https://shapi.partner-c.example", 15, ""));
        sy8.add(new Host("https://shapi.partner-c.example", 15, ""));
        sy8.add(new Host("https://shapi.partner-c.example", 15, ""));
        HOSTS.put("sy8", sy8);

        // 本机的测试服务器
        List<Host> local = new ArrayList<Host>();
        local.add(new Host("http://127.0.0.1:18686", 15, ""));
        HOSTS.put("local", local);
    }

    /**
     * Returns the "cn" list, which is also the fallback in Constant.Api.getHosts; it returns null
     * only if that entry has been removed from HOSTS.
     */
    public static final List<Host> getDefault(){
        return HOSTS.get("cn");
    }
}
