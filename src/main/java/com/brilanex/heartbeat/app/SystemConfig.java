/*
 * Holds static app-wide state: the application Context, and the logged-in user, which init
 * restores from the JSON stored under "UserInfo" and setMainUser writes back. It also keeps screen
 * sizes set by callers and offers status-bar and dp helpers. init must run before setMainUser can
 * save anything, because saving is skipped while the Context is null.
 */
package com.brilanex.heartbeat.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.User;

/**
 * 系统配置：当前登录用户（保存在配置 "UserInfo" 中，退出登录时清除）和屏幕尺寸
 */
public class SystemConfig {
    private static final String KEY_USER = "UserInfo";
    /**
     * The same Gson both writes and reads the stored user, so its dates round-trip in this
     * pattern.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    private static Context mContext;
    private static User mainUser;
    private static int width;
    private static int hight;
    private static int top;

    /**
     * 锁屏时收到通话邀请，待解锁后再打开的界面
     */
    public static Intent undoIntent;

    /**
     * 启动时调用，读回上次登录的用户
     */
    public static void init(Context context) {
        // The application Context is stored rather than the caller's, so this static field never
        // pins an Activity.
        mContext = context.getApplicationContext();
        String json = Utils.getValue(mContext, KEY_USER);
        mainUser = TextUtils.isEmpty(json) ? null : gson.fromJson(json, User.class);
    }

    /**
     * init 时保存的应用 Context
     */
    public static Context getContext() {
        return mContext;
    }

    public static User getMainUser() {
        return mainUser;
    }

    public static void setMainUser(User user) {
        mainUser = user;
        // A null user clears only the in-memory field; the stored JSON stays as it was.
        if (mContext != null && user != null) {
            Utils.putValue(mContext, KEY_USER, gson.toJson(user));
        }
    }

    public static boolean isMainUser(String userId) {
        return mainUser != null && mainUser.getUserId() != null && mainUser.getUserId().equalsIgnoreCase(userId);
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Id 0 means the platform dimen was not found, and the method then returns 0 px.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int Dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1 dp at density 1.5 gives
        // 1.5 + 0.5 = 2.0, so 2 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getWidth() {
        return width;
    }

    public static void setWidth(int w) {
        width = w;
    }

    public static void setHight(int h) {
        hight = h;
    }

    public static void setTop(int t) {
        top = t;
    }
}
