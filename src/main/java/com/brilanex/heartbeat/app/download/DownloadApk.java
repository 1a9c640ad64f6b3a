package com.brilanex.heartbeat.app.download;

import android.content.Context;

/**
 * 更新包的下载完成接收器 ApkInstallReceiver 在清单中注册，这里没有动态注册的接收器
 */
public class DownloadApk {

    /**
     * WelcomeActivity 退出时调用；没有动态注册的接收器要注销
     */
    public static void unregisterBroadcast(Context context) {
    }
}
