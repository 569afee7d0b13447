package com.valrovan.sdk.vo;

/**
 * The game's app id and key, given to valroVanInit (read only when the game is not repackaged).
 */
public class AppInfo {

    private final String appId;
    private final String appSeceret;

    public AppInfo(String appId, String appSeceret) {
        this.appId = appId;
        this.appSeceret = appSeceret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSeceret() {
        return appSeceret;
    }
}
