// Stand-in written for this app: QQ login, answering as on a device where QQ is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the session the app hands it. Without the QQ app, authorization falls back to a web page
 * that cannot load here and is closed, so login() answers onCancel; the QQ servers cannot confirm a
 * session, so checkSessionValid() is false.
 */
public class Tencent {
    private String accessToken;
    private long expiresAt;
    private String openId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        try {
            expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            expiresAt = 0;
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return new QQToken(accessToken, expiresAt, openId);
    }

    public boolean isSessionValid() {
        return getQQToken().isValid();
    }

    public boolean checkSessionValid(String appId) {
        return false;
    }

    public JSONObject loadSession(String appId) {
        if (accessToken == null) {
            return null;
        }
        try {
            return new JSONObject().put("access_token", accessToken)
                    .put("expires_in", String.valueOf((expiresAt - System.currentTimeMillis()) / 1000))
                    .put("openid", openId);
        } catch (JSONException e) {
            return null;
        }
    }

    public void initSessionCache(JSONObject session) {
        if (session != null) {
            setAccessToken(session.optString("access_token", null), session.optString("expires_in"));
            setOpenId(session.optString("openid", null));
        }
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /** Without the QQ app a share cannot start: answers onError. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    private static void notInstalled(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-6, "没有安装QQ", null));
            }
        });
    }

    public void logout(Context context) {
        accessToken = null;
        expiresAt = 0;
        openId = null;
    }

    /** No QQ screen was ever opened, so there is no result to hand over. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
