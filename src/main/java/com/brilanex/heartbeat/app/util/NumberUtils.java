/*
 * Turns counts into badge text: for example, 99 stays "99" and 100 becomes "99+".
 */
package com.brilanex.heartbeat.app.util;

/**
 * 数字显示
 */
public class NumberUtils {
    /**
     * 角标数字：超过99显示"99+"
     */
    public static String formatCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
