/*
 * Declares the callbacks that route connection events, message results and send errors, each
 * receiving a ResponseDelivery alongside the event.
 */
package com.brilanex.heartbeat.app.websocket;

/**
 * 请求的响应分发接口
 */
public interface IResponseDispatcher {

    void onConnected(ResponseDelivery responseDelivery);

    void onDisconnected(ResponseDelivery responseDelivery);

    void onConnectError(Throwable throwable, ResponseDelivery responseDelivery);

    void onMessageResponse(Response result, ResponseDelivery responseDelivery);

    void onSendMessageError(ErrorResponse error, ResponseDelivery responseDelivery);

}
