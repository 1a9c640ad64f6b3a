/*
 * Base for pages that talk over the websocket. sendText adds type, opera, a callBackId taken from
 * the current time, and the stored tokenId and phoneNumber to the caller's map, serializes it with
 * Gson and hands the JSON to the WSHelper singleton.
 */
package com.brilanex.heartbeat.app.view.page;

import android.util.Log;

import com.google.gson.Gson;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.websocket.AbsWebSocketFragment;
import com.brilanex.heartbeat.app.ws.WSHelper;

import java.util.Date;
import java.util.Map;

public abstract class BasePage extends AbsWebSocketFragment {
    protected String TAG = getClass().getSimpleName();

    @Override
    public void onReconnectError() {

    }

    /**
     * 封装需要发送的参数
     */
    @Override
    public void sendText(String type, String action, Map<String, Object> params) {
    Log.i(TAG, "sendText: ");
    // The caller's map is changed in place, so it keeps these added keys after the call.
    params.put("type", type);
    params.put("opera", action);
    params.put("callBackId", new Date().getTime());
    String sessionId = Utils.getValue(getContext(), "tokenId");
    String phoneNub = Utils.getValue(getContext(), "phoneNumber");
    params.put("tokenId", sessionId);
    params.put("phoneNumber", phoneNub);
    Gson gson = new Gson();
    String jsonText = gson.toJson(params);
    WSHelper.getInstance().sendText(jsonText);
  }

}
