package com.zalbezo.gp.permission;

import java.util.List;

/**
 * Result of a permission request: all granted, or the ones still refused.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
