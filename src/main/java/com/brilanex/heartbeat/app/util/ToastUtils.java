/*
 * Forwards both toast calls unchanged to Utils, so either class can be used with the same
 * behaviour.
 */
package com.brilanex.heartbeat.app.util;

import android.content.Context;

import com.brilanex.heartbeat.app.common.Utils;

/**
 * 提示，同 Utils 的 showShortToast/showLongToast
 */
public class ToastUtils {
    public static void showShortToast(Context context, String text) {
        Utils.showShortToast(context, text);
    }

    public static void showLongToast(Context context, String text) {
        Utils.showLongToast(context, text);
    }
}
