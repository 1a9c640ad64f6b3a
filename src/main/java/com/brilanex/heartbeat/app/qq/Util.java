/*
 * Shows QQ login feedback: one result dialog at a time, tracked in a static field, and toasts
 * posted to an activity's UI thread.
 */
package com.brilanex.heartbeat.app.qq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

/**
 * QQ登录用的提示：结果对话框、主线程Toast
 */
public class Util {
    /**
     * Holds the last dialog, and with it its Context, until dismissDialog clears it.
     */
    private static Dialog mDialog;

    /**
     * 显示结果对话框(同时只留一个)
     */
    public static void showResultDialog(Context context, String msg, String title) {
        // Closes any earlier dialog first, so only one is tracked and shown.
        dismissDialog();
        mDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton("知道了", null).create();
        mDialog.show();
    }

    /**
     * 关闭showResultDialog打开的对话框
     */
    public static void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Cleared even if the user already closed the dialog, so the next call starts fresh.
            mDialog = null;
        }
    }

    /**
     * 在activity的主线程显示Toast(SDK回调可能在子线程)
     */
    public static void toastMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
