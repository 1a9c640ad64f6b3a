/*
 * Callbacks a page receives from the websocket: connection opened or closed, connection errors,
 * incoming responses, send failures and failed reconnects.
 */
package com.brilanex.heartbeat.app.websocket;

public interface SocketListener {

    /**
     * 连接成功回调
     */
    void onConnected();

    /**
     * 连接关闭回调
     */
    void onDisconnected();

    /**
     * 请求回调
     */
    void onMessageResponse(Response response);

    /**
     * 连接错误回调
     */
    void onConnectError(Throwable throwable);

    /**
     * 发送消息错误回调
     */
    void onSendMessageError(ErrorResponse errorResponse);

    /**
     * 重连 - 错误回调
     */
    void onReconnectError();
}
