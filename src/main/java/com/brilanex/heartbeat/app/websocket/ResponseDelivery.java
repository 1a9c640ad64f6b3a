package com.brilanex.heartbeat.app.websocket;

/**
 * 把连接事件和消息转交给各个页面的一方
 */
public interface ResponseDelivery extends SocketListener {
}
