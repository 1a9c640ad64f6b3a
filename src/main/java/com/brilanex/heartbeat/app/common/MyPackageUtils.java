/*
 * Looks up this app's own package info through PackageManager, using its own package name, to
 * report its versionCode.
 */
package com.brilanex.heartbeat.app.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class MyPackageUtils {
    /**
     * 本应用的versionCode，读不到时为0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
