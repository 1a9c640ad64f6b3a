/*
 * Reports a locked or dark screen: true if the keyguard is up or the device is not interactive,
 * and a missing system service counts as not locked for its own check.
 */
package com.brilanex.heartbeat.app;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * 屏幕状态
 */
public class ScreenObserver {

    /**
     * 锁屏或屏幕熄灭时为 true
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return (km != null && km.isKeyguardLocked()) || (pm != null && !pm.isInteractive());
    }
}
