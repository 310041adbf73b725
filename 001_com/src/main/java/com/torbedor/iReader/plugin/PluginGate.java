/*
 * Two static checks: whether a plugin id exactly equals one fixed id, and whether READ_PHONE_STATE
 * is granted.
 */
package com.torbedor.iReader.plugin;

import app.eyecare.PermissionUtils;

public class PluginGate {
    public static boolean isSpecialPluginId(String pluginId) {
        // A null id gives false, since equals is called on the literal.
        return "MF0054".equals(pluginId);
    }

    public static boolean hasPhoneStatePermission() {
        if (!PermissionUtils.isPermissionGranted("android.permission.READ_PHONE_STATE")) {
            return false;
        } else {
            return true;
        }
    }
}
