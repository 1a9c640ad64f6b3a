/*
 * Pairs a raw WebSocket text frame with its parsed CommonResponseEntity for the Response
 * interface; both parts are set at construction and can be replaced through setters.
 */
package com.brilanex.heartbeat.app.net.websocket;

import com.brilanex.heartbeat.app.websocket.Response;

/**
 * 原始文本和解析后的消息体
 */
public class CommonResponse implements Response<CommonResponseEntity> {
    private String responseText;
    /**
     * Set independently of responseText, so a caller that replaces one must replace the other to
     * keep them matched.
     */
    private CommonResponseEntity responseEntity;

    public CommonResponse(String responseText, CommonResponseEntity responseEntity) {
        this.responseText = responseText;
        this.responseEntity = responseEntity;
    }

    @Override
    public String getResponseText() {
        return responseText;
    }

    @Override
    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    @Override
    public CommonResponseEntity getResponseEntity() {
        return responseEntity;
    }

    @Override
    public void setResponseEntity(CommonResponseEntity responseEntity) {
        this.responseEntity = responseEntity;
    }
}
