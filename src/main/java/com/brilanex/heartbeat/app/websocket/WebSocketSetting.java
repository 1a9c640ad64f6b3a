/*
 * Process-wide static settings for the WebSocket connection. The connect URL can be read back,
 * while the reconnect flag and heartbeat message have only setters here.
 */
package com.brilanex.heartbeat.app.websocket;

/**
 * WebSocket连接设置，登录后由 AppContext.initWebSocket 写入
 */
public class WebSocketSetting {
    /**
     * null until setConnectUrl is called.
     */
    private static String connectUrl;
    private static boolean reconnectWithNetworkChanged;
    private static String heartMsg;

    public static String getConnectUrl() {
        return connectUrl;
    }

    public static void setConnectUrl(String url) {
        connectUrl = url;
    }

    public static void setReconnectWithNetworkChanged(boolean reconnect) {
        reconnectWithNetworkChanged = reconnect;
    }

    public static void setHeartMsg(String msg) {
        heartMsg = msg;
    }
}
