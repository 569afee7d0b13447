package com.valrovan.sdk.dto;

import java.util.TreeMap;

/**
 * A request to the fusion server: its path, the app key that signs it, and its fields. Subclasses
 * either put their fields into params through their setters or build the map themselves.
 * OkHttpAsyncTask posts the fields with their signature.
 */
public abstract class BaseRequest {

    private String apiUrl;

    private String appsecret;

    protected final TreeMap<String, String> params = new TreeMap<>();

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    /**
     * The fields, sorted by key. The app key is not among them: it only signs them.
     */
    public TreeMap<String, String> makeUpKeyValueMap() {
        return new TreeMap<>(params);
    }
}
