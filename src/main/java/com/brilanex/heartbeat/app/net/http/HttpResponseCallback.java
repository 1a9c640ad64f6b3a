/*
 * Base handler for every JSON request that turns the server's envelope into one of two callbacks.
 * A reply has result, and then either a param object that goes to onResponseSuccess or errorCode
 * and errorMsg that go to onResponseFailure. A LOGIN_OUT_OF_TIME error code is handled
 * differently: an OfflineEvent is posted on EventBus and neither callback runs. A malformed reply
 * is reported as JSON_FORMAT_ERROR, and HTTP failures go to onTimeOut, which is empty unless a
 * subclass overrides it.
 */
package com.brilanex.heartbeat.app.net.http;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.brilanex.heartbeat.app.net.NetErrorCode;
import com.brilanex.heartbeat.app.net.OfflineEvent;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求必须继承的回调
 */
public abstract class HttpResponseCallback extends JsonHttpResponseHandler {
    private static String TAG = "HttpClient";

    public abstract void onResponseSuccess(JSONObject data);
    public abstract void onResponseFailure(String errorCode, String info);

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.w(TAG, "onSuccess:" + response.toString());
        try {
            // The value is not used, but reading it makes a reply without requestType throw and
            // end up in the JSON_FORMAT_ERROR branch, even when result is true.
            response.getString("requestType");
            boolean result = response.getBoolean("result");
            if(result) {
                // param must be a JSON object; an array or missing param also lands in the catch
                // block below.
                JSONObject param = response.getJSONObject("param");
                onResponseSuccess(param);
            }
            else {
                String errorMsg = response.getString("errorMsg");
                String errorCode = response.getString("errorCode");
                // A login timeout reaches listeners only through the posted event, so the caller's
                // onResponseFailure is not called for it.
                if (errorCode.equals(NetErrorCode.LoginTimeOut)){
                    onLoginOut(errorCode, response);
                }else {
                    onResponseFailure(errorCode, errorMsg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The failure info is the parser's message with a prefix, not a server message.
            onResponseFailure(NetErrorCode.JsonParesError, "提示:" + e.getMessage());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.w(TAG, "onFailure1:responseString=" + responseString + " Throwable=" + throwable.toString());
        // Only a body of exactly true is reported as a network contact failure; every other body
        // text goes to onTimeOut.
        if(responseString.equals("true"))
            onResponseFailure(NetErrorCode.NetContactError, responseString);
        else
            onTimeOut();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onTimeOut();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onTimeOut();
    }

    /**
     * An exception thrown from one of the callbacks above is logged here and not passed on.
     */
    @Override
    public void onUserException(Throwable error) {
        Log.w(TAG, "onUserException:" + error.toString());
    }

    /**
     * 超时方法,可继承
     */
    protected void onTimeOut() {

    }

    /**
     * 用戶登陆超时
     */
    private void onLoginOut(String errorCode, JSONObject parem) {
        OfflineEvent event = new OfflineEvent(errorCode,parem);
        EventBus.getDefault().post(event);
    }

}
