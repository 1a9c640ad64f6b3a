package com.brilanex.heartbeat.app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * 用系统下载管理器下载新版本apk；下载完成由 ApkInstallReceiver 按保存的下载id打开安装界面
 */
public class DownloadApk {
    /**
     * Utils 的配置文件，ApkInstallReceiver 从中读取下载id
     */
    private static final String PREF_NAME = "heartbeat_config";
    private static ApkInstallReceiver receiver;

    /**
     * 开始下载，并注册下载完成的接收器
     */
    public static void downloadApk(Context context, String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(request);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(DownloadManager.EXTRA_DOWNLOAD_ID, id).apply();

        if (receiver == null) {
            receiver = new ApkInstallReceiver();
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // 完成广播由系统下载服务发出
            if (Build.VERSION.SDK_INT >= 26) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    public static void unregisterBroadcast(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
