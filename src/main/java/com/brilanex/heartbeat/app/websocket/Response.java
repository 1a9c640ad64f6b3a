/*
 * Wraps a reply as its raw text plus a typed entity, both settable.
 */
package com.brilanex.heartbeat.app.websocket;

public interface Response<T> {

    String getResponseText();

    void setResponseText(String responseText);

    T getResponseEntity();

    void setResponseEntity(T responseEntity);

}
