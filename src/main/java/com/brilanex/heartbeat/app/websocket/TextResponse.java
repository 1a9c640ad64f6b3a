/*
 * Response whose entity is the raw text itself. The text and the entity share the one responseText
 * field, so calling either setter changes what both getters return.
 */
package com.brilanex.heartbeat.app.websocket;

/**
 * 未解析的文本消息
 */
public class TextResponse implements Response<String> {
    private String responseText;

    public TextResponse(String responseText) {
        this.responseText = responseText;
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
    public String getResponseEntity() {
        return responseText;
    }

    @Override
    public void setResponseEntity(String responseEntity) {
        this.responseText = responseEntity;
    }
}
