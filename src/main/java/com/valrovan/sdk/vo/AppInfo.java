package com.valrovan.sdk.vo;

/**
 * The game's app id and key, given to valroVanInit (read only when the game is not repackaged).
 */
public class AppInfo {

    private String appId;
    private String appSeceret;

    public AppInfo() {
    }

    public AppInfo(String appId, String appSeceret) {
        this.appId = appId;
        this.appSeceret = appSeceret;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSeceret() {
        return appSeceret;
    }

    public void setAppSeceret(String appSeceret) {
        this.appSeceret = appSeceret;
    }
}
