/*
 * Plain holder filled through setters by whoever reports a send or receive failure, then read by
 * the page. Only errorCode, serverErrorCode and description have getters here; cause, requestText,
 * responseText and reserved are only written.
 */
package com.brilanex.heartbeat.app.websocket;

/**
 * 发送或接收消息出错时交给页面的错误信息。
 * errorCode：1-3 网络错误，11 数据格式异常，12 服务器返回失败（serverErrorCode/description 来自服务器）
 */
public class ErrorResponse {
    /**
     * This is 0 until setErrorCode is called, because int fields default to zero, and 0 matches
     * none of the documented codes.
     */
    private int errorCode;
    private Throwable cause;
    private String requestText;
    private String responseText;
    private String serverErrorCode;
    private String description;
    private Object reserved;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    public void setRequestText(String requestText) {
        this.requestText = requestText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public String getServerErrorCode() {
        return serverErrorCode;
    }

    public void setServerErrorCode(String serverErrorCode) {
        this.serverErrorCode = serverErrorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 附带的对象，如服务器返回的消息体
     */
    public void setReserved(Object reserved) {
        this.reserved = reserved;
    }
}
