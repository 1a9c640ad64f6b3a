/*
 * Handles the system's download-complete broadcast. When the finished download's id equals the
 * value Utils returns for the EXTRA_DOWNLOAD_ID key, it saves the file path and opens the package
 * installer on the file. Other downloads are ignored, and a download with no file URI shows a
 * failure toast.
 */
package com.brilanex.heartbeat.app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brilanex.heartbeat.app.common.Utils;

public class ApkInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // -1 is used when the broadcast carries no download id.
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            installApk(context, downloadApkId);
        }
    }

    //安装apk
    private void installApk(Context context, long downloadApkId) {
        //获取当前下载任务的downLoadId
        long downId = Utils.getLongValue(context, DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // The completion broadcast can arrive for downloads this code did not start, so the id
        // check keeps it from acting on them.
        if (downloadApkId == downId) {
            DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = downManager.getUriForDownloadedFile(downloadApkId);

            if (uri != null) {
                // The path is saved under "downloadApk" before the installer starts.
                Utils.putValue(context, "downloadApk", uri.getPath());

                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                // A receiver's context is not an Activity, so starting an activity from it needs a
                // new task.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            } else {
                // Shows "download failed" when the manager returns no URI for the finished id.
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
