/*
 * Parses one server message from JSON, failing with JSONException if type, opera or result is
 * missing, and keeps a counter that callers bump when they handle the message.
 */
package com.brilanex.heartbeat.app.net.websocket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器推送/应答的消息体：type、opera、result 必有；resultCode、resultMsg、param 可缺省
 */
public class CommonResponseEntity {
    private String type;
    private String opera;
    private boolean result;
    private String resultCode;
    private String resultMsg;
    private JSONObject param;
    /**
     * 已处理次数，同一条消息分发给多个页面时只处理一次
     */
    private int count;

    public CommonResponseEntity(JSONObject json) throws JSONException {
        type = json.getString("type");
        opera = json.getString("opera");
        result = json.getBoolean("result");
        // optString returns an empty string, not null, when these keys are absent.
        resultCode = json.optString("resultCode");
        resultMsg = json.optString("resultMsg");
        param = json.optJSONObject("param");
        // Replaced with an empty object so callers can read param without a null check.
        if (param == null) {
            param = new JSONObject();
        }
    }

    public String getType() {
        return type;
    }

    public String getOpera() {
        return opera;
    }

    public boolean isResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public JSONObject getParam() {
        return param;
    }

    public int getCount() {
        return count;
    }

    public void addCount() {
        count++;
    }
}
