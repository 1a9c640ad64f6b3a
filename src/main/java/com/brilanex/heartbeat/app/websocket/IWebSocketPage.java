package com.brilanex.heartbeat.app.websocket;

import java.util.Map;

/**
 * websocket页面接口
 */

public interface IWebSocketPage extends SocketListener {

    /**
     * 发送请求
     */
    void sendText(String url, String type, Map<String,Object> params);

    /**
     * 重连
     */
    void reconnect();


    /**
     * 业务模块绑定Service成功
     */
    void onServiceBindSuccess();

}
