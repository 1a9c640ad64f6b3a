/*
 * Holds distinct int codes from 0 to 6 naming websocket events: connect, disconnect, quit request,
 * send, receive, and reconnect checks with their error case.
 */
package com.brilanex.heartbeat.app.websocket;

public class MessageType {

    /**
     * 连接成功
     */
    public static final int CONNECT = 0;
    /**
     * 断开连接
     */
    public static final int DISCONNECT = 1;
    /**
     * 请求退出应用
     */
    public static final int QUIT = 2;
    /**
     * 发送消息
     */
    public static final int SEND_MESSAGE = 3;
    /**
     * 接收到消息
     */
    public static final int RECEIVE_MESSAGE = 4;

    /**
     * 检测重新连接
     */
    public static final int RECONNECT= 5;

    /**
     * 检测重新连接 - 错误
     */
    public static final int RECONNECT_ERROR= 6;

}
