package com.brilanex.heartbeat.app.download;

import android.content.Context;

/**
 * 下载完成接收器的注册；WelcomeActivity 退出时注销（ApkInstallReceiver 也在清单中注册）
 */
public class DownloadApk {
    private static ApkInstallReceiver receiver;

    public static void unregisterBroadcast(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
