/*
 * Channel for business requests, wrapping one AsyncHttpClient with a 20-second timeout. post
 * builds the URL from AddrUtils.getRootURL_IP() and the HttpAction path, adds the stored tokenId
 * and phoneNumber when isNeedCheck asks for them, adds device and location data for Login, Regedit
 * and TakePhoneCode, and always adds requestType. get checks connectivity first and prepares a
 * Looper on threads without one. cancelAllRequests releases the client and context, so the
 * instance cannot serve further calls.
 */
package com.brilanex.heartbeat.app.net.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.FingerprintUtil;
import com.brilanex.heartbeat.app.common.NetUtil;
import com.brilanex.heartbeat.app.common.StringUtil;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.AddrUtils;

/**
 * 网络请求客户端。业务接口使用到的请求通道
 */
public class NetClient {
    private static String TAG = "HttpClient";
    private Context context;
    private AsyncHttpClient client;
    private static final int TIMEOUT = 20000;
    private static String sessionID = null;

    public NetClient(Context context) {
        this.context = context;
        client = new AsyncHttpClient();
        client.setTimeout(TIMEOUT);
    }
    /**
     * Leaves client and context null, so a later cancelAllRequestsOnly or setTimeout on this
     * instance throws NullPointerException.
     */
    public void cancelAllRequests(){
        if(client != null){
            client.cancelAllRequests(true);
            client = null;
        }
        context = null;
    }
    /**
     * 取消请求，不清空当前context
     */
    public void cancelAllRequestsOnly(){
        client.cancelAllRequests(true);
    }

    public void setTimeout(int timeout) {
        client.setTimeout(timeout);
    }

    /**
     * Depends only on SystemConfig holding a main user, not on the stored token.
     */
    public static boolean IsLogined(){
        return SystemConfig.getMainUser() != null;
    }

    public void get(String url, RequestParams params, com.loopj.android.http.JsonHttpResponseHandler res) {
        // Without a network the handler is never called, so callers get neither success nor
        // failure, only the toast.
        if (!NetUtil.checkNetWork(context)) {
            Utils.showLongToast(context, "网络错误，请稍后再试！");
            return;
        }
        try {
            if (params != null) {
                // A thread gets one looper: the main thread and a second call already have one.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                client.get(url, params, res);
            } else
                client.get(url, res);
        }catch (Exception e){
            Log.e(TAG, "get: Exception");
            e.printStackTrace();
        }
    }

    /**
     * For post(HttpAction.HeartBeat, params, h) the URL is the root plus /heartBeat, and params
     * gain tokenId, phoneNumber and requestType HEART_BEAT.
     */
    public void post(HttpAction type, RequestParams params, com.loopj.android.http.JsonHttpResponseHandler res) {
        String url = AddrUtils.getRootURL_IP() + type.getUrl();
        //判定是否需要头
        if (type.isNeedCheck()) {
            String sessionId = Utils.getValue(context, "tokenId");
            String phoneNub = Utils.getValue(context, "phoneNumber");
            // Missing credentials only show a toast; the request is still sent below, without
            // tokenId and phoneNumber.
            if (StringUtil.isNull(sessionId) || StringUtil.isNull(phoneNub)) {
                Utils.showLongToast(context, "未登录，无法操作");
            } else {
                // With null params there is nowhere to put the credentials, and requestType is not
                // sent either.
                if (params != null) {
                    params.put("tokenId", sessionId);
                    params.put("phoneNumber", phoneNub);
                }
            }
        }
        try {
            if (params != null) {
                //上传用户信息
                if (type == HttpAction.Login || type == HttpAction.Regedit || type == HttpAction.TakePhoneCode) {
                    putUserInfoToParams(params);
                }
                // requestType is added last, after any user info, and is sent on every request
                // with params.
                params.put("requestType", type.getType());
                Log.w(TAG, "异步请求URL：" + url + " requestType：" + type.getType());
                client.post(url, params, res);
            } else {
                Log.w(TAG, "异步请求URL：" + url + " RequestParams：null");
                client.post(url, res);
            }
        }catch (Exception e){
            Log.e(TAG, "post: Exception");
            e.printStackTrace();
        }
    }

    private void putUserInfoToParams(RequestParams params) {
        /**位置信息,IP信息和设备信息
         * 1、用户ip。用户手机的请求ip
         * 2、用户所在省份和城市。通过手机定位和IP定位两种方式获取
         * 3、设备号。使用手机设备信息生成唯一code
         */
        SharedPreferences sp = context.getSharedPreferences("unsupport_area", Context.MODE_PRIVATE);
        String provinceOfLocation = sp.getString("provinceOfGPS", null);
        String cityOfLocation = sp.getString("cityOfGPS", null);
        String provinceOfIp = sp.getString("provinceOfIP", null);
        String cityOfIp = sp.getString("cityOfIP", null);
        String ip = sp.getString("userIp", "0.0.0.0");
        String deviceCode = FingerprintUtil.createFingerprint(context);
        params.put("DeviceCode",deviceCode);
        params.put("IP",ip);
        //获取地区位置信息
        params.put("provinceOfGPS",provinceOfLocation);
        params.put("cityOfGPS",cityOfLocation);
        params.put("provinceOfIP",provinceOfIp);
        params.put("cityOfIP",cityOfIp);
        Log.d(TAG, "location:" + provinceOfLocation + cityOfLocation + "ProvinceOfIp:" + provinceOfIp + cityOfIp + "ip:"+ip +
                "post: deviceId:" + deviceCode);
    }
}
