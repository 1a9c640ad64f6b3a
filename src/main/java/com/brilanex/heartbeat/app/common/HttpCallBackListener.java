package com.brilanex.heartbeat.app.common;

/**
 * A request's caller gets either the response string or the failure exception.
 */
public interface HttpCallBackListener {
    /**
     * @param response 服务器返回的数据
     */
    void onFinish(String response);

    /**
     * @param e  e
     */
    void onError(Exception e);

}
