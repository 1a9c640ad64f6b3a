/*
 * Event carrying an error code as info and, when given, the whole server response as param;
 * HttpResponseCallback posts one on the default EventBus when a response reports a login timeout.
 * The one-argument constructor leaves param null.
 */
package com.brilanex.heartbeat.app.net;

import com.brilanex.heartbeat.app.EventBase;

import org.json.JSONObject;

/**
 * 当http请求时，判断用户登录超时后。通过EventBus，发出此事件
 * param 是服务器返回的数据
 */
public class OfflineEvent extends EventBase {
    private String info;
    private JSONObject param;

    public OfflineEvent(String info) {
        this.info = info;
    }

    public OfflineEvent(String info, JSONObject param) {
        this.info = info;
        this.param = param;
    }

    public String getInfo() {
        return info;
    }

    public JSONObject getParam() {
        return param;
    }
}
