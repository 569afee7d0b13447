/*
 * Holds one permission request's names and dialog texts in public fields, each set by a chained
 * setter. build() returns the same object without any check, so a text that is never set stays
 * null.
 */
package com.zalbezo.gp.permission.request;

/**
 * One permission request: the permissions and the texts of the dialogs shown about them.
 */
public class PermissionDialogBuilder {
    /**
     * Starts as an empty array, so it is never null before setPermissions; calling
     * setPermissions() with no arguments also gives an empty array.
     */
    public String[] permissions = new String[0];
    public String deniedMessage, cancelText, settingText, rationaleMessage, resumeText;

    public PermissionDialogBuilder setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionDialogBuilder setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public PermissionDialogBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public PermissionDialogBuilder setSettingText(String settingText) {
        this.settingText = settingText;
        return this;
    }

    public PermissionDialogBuilder setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public PermissionDialogBuilder setResumeText(String resumeText) {
        this.resumeText = resumeText;
        return this;
    }

    public PermissionDialogBuilder build() {
        return this;
    }
}
