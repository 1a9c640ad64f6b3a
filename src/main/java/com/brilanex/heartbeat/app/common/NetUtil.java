/*
 * Provides helpers for network state and a few app requests. checkNetWork reports through
 * ConnectivityManager whether Wi-Fi or the mobile network is connected, and openSetNetWork opens a
 * system settings screen. getShortLinkShareUrl posts a share request through NetClient and hands
 * the returned link to a Handler, retrying through that same Handler on failure. getShareTargetUrl
 * builds an invite link from the main user in SystemConfig, and requestGoodInfo fills
 * DataConfig.goodList with goods for types 0 to 6.
 */
package com.brilanex.heartbeat.app.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.jsonbean.GoodInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NetUtil
 *
 */
public class NetUtil {

    private static final String TAG = "NetUtil";
    /**
     * Placed in Message.what when the short link arrives, so the receiving Handler can tell this
     * reply apart; the link itself sits under "short_link" in the message's Bundle.
     */
    public static final int SHORT_LINK_SHARE_URL = 1;

    /**
     * 判断网络状况
     *
     * @param context
     * @return true 表示网络可用
     */
    public static boolean checkNetWork(final Context context) {
        boolean netSataus = false;
        netSataus = NetUtil.isWIFI(context);
        // Short-circuit OR, so the mobile network is queried only when Wi-Fi is not connected.
        netSataus = netSataus || NetUtil.isMobile(context);
        return netSataus;
    }

    // 判断wifi连接状态
    public static boolean isWIFI(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // getNetworkInfo returns null for a network type the device lacks, which counts as not
        // connected.
        if (null != networkInfo) {
            return networkInfo.isConnected();
        }
        return false;
    }

    // 判断GPRS连接状态
    public static boolean isMobile(final Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (null != networkInfo) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * 打开网络设置
     */
    public static void openSetNetWork(Context context) {
        // API levels above 10 open the general settings screen; level 10 and below open the
        // wireless settings screen.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        } else {
            context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    }


    /**
     * The link arrives asynchronously as a message to handler, and retries are posted to the same
     * handler, so they run on its thread.
     */
    public static void getShortLinkShareUrl(final Context context, final Handler handler) {
        NetClient netClient = new NetClient(context);
        RequestParams params = new RequestParams();
        netClient.post(HttpAction.ShareUrl, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                try {
                    // A response without "url" throws JSONException, which is only logged: no
                    // message is sent and no retry is scheduled.
                    String shareUrl = data.getString("url");
                    Log.i(TAG, "onResponseSuccess: " + shareUrl);
                    Message message = new Message();
                    message.what = SHORT_LINK_SHARE_URL;
                    Bundle bundle = new Bundle();
                    bundle.putString("short_link", shareUrl);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    Log.e(TAG, "onResponseSuccess: JSONException");
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                Log.e(TAG, "onResponseFailure errorCode:" + errorCode + " info:" + info + "request again");
                // Retries after 5 s with no count limit, and keeps requesting until one call
                // succeeds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getShortLinkShareUrl(context, handler);
                    }
                }, 5000);
            }
        });
    }

    /**
     * <p>功能描述：分享链接<br>
     *
     * @param targetId
     * @return
     */
    public static String getShareTargetUrl(String targetId) {
        String InviteUrl;
        // The main user's invite target is used only when both the user and that field are
        // non-null; otherwise the value from Constants applies.
        if (SystemConfig.getMainUser() != null && SystemConfig.getMainUser().getInviteUrlTarget() != null) {
            InviteUrl = SystemConfig.getMainUser().getInviteUrlTarget();
        } else {
            InviteUrl = Constants.InviteUrlTarget;
        }
        // Ensures the query starts right after the prefix; for example, a prefix "x/invite"
        // becomes "x/invite?", giving "x/invite?shortId=abc&targetId=9".
        if (InviteUrl.charAt(InviteUrl.length() - 1) != '?') {
            InviteUrl = InviteUrl + "?";
        }

        // With no main user the shortId is empty, producing "shortId=&targetId=...".
        String shortId = SystemConfig.getMainUser() != null ? SystemConfig.getMainUser().getShortId() : "";
        return InviteUrl + "shortId=" + shortId + "&targetId=" + targetId;
    }

    /**
     * 获取商品信息的网络请求
     */
    public static void requestGoodInfo(NetClient netClient) {
        // Fires seven requests, one per type 0 to 6, without waiting between them. Callbacks may
        // arrive in any order, and each writes only its own key.
        for (int i = 0; i < 7; i++) {
            RequestParams params = new RequestParams();
            params.put("type", i);
            // Gives the callback a final copy of the loop index, so each response is stored under
            // the type it requested.
            final int num = i;
            netClient.post(HttpAction.LoadConfigGoods_Test, params, new HttpResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    Log.i(TAG, "onResponseSuccess: data:" + data);
                    try {
                        JSONArray jsonArray = data.getJSONArray("list");
                        Log.i(TAG, "onResponseSuccess: jsonArray:" + jsonArray);
                        Gson gson = new Gson();
                        LinkedList<GoodInfo> list = new LinkedList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String goodInfo = jsonArray.getString(j);
                            // Each array element is read back as JSON text and deserialized into a
                            // GoodInfo by Gson.
                            GoodInfo info = gson.fromJson(goodInfo, GoodInfo.class);
                            list.add(info);
                        }
                        // Replaces any earlier list for this type. A parse error or a failed
                        // request leaves the previous entry untouched.
                        DataConfig.goodList.put(num, list);
                    } catch (JSONException e) {
                        Log.e(TAG, "onResponseSuccess: JSONException requestGoodInfo");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponseFailure(String errorCode, String info) {
                    // Unlike the share link request, a failure here is only logged and not
                    // retried.
                    Log.e(TAG, "onResponseFailure: errorCode:" + errorCode + " info:" + info);
                }
            });
        }
    }
}
