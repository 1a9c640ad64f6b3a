/*
 * Reads the current display width in pixels from the context's resources.
 */
package com.brilanex.heartbeat.app.util;

import android.content.Context;

/**
 * 设备信息
 */
public class DevicesUtil {
    /**
     * 屏幕宽度(px)
     */
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
