/*
 * Reads server base addresses from string resources through the app context, and checks
 * connectivity, showing a toast when offline.
 */
package com.brilanex.heartbeat.app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;

/**
 * 服务器地址：取自配置 root_url（接口和文件）和 websocket_url（长连接）
 */
public class AddrUtils {

    /**
     * 接口地址，后接 HttpAction 的 url
     */
    public static String getRootURL_IP() {
        // Reads the same root_url resource as getRootURL_Domain, so API calls and file links share
        // one host.
        return SystemConfig.getContext().getString(R.string.root_url);
    }

    /**
     * 上传文件（头像、相册等）的访问地址，后接文件路径
     */
    public static String getRootURL_Domain() {
        return SystemConfig.getContext().getString(R.string.root_url);
    }

    /**
     * 长连接地址，后接 /cnt/socket/&lt;token&gt;/&lt;loginName&gt;/
     */
    public static String getWebSocketURL() {
        return SystemConfig.getContext().getString(R.string.websocket_url);
    }

    /**
     * 检查网络是否可用，不可用时提示
     */
    public static void testNetConfig(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The state is only reported: the toast is shown, but callers are not told, since the
        // method returns nothing.
        if (info == null || !info.isConnected()) {
            Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
