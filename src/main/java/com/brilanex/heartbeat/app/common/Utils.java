/*
 * Static helpers grouped by section. The preference methods all read and write one private
 * SharedPreferences file named heartbeat_config and save with apply. Navigation turns page names
 * into Activity classes by reflection for ad clicks. Notifications go through one high-importance
 * channel that channel() registers before each build. The rest covers network and phone-number
 * checks, region blocking based on the separate unsupport_area preferences, emulator detection and
 * substring extraction.
 */
package com.brilanex.heartbeat.app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.jsonbean.AdsInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.List;

/**
 * 常用工具：本地配置读写、页面跳转、提示、通知
 */
public class Utils {
    private static final String PREF_NAME = "heartbeat_config";
    private static final String NOTIFY_CHANNEL = "heartbeat_msg";

    /**
     * Every preference accessor goes through here, so all keys share one file and one namespace.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /*------------------------------ 本地配置 ------------------------------*/

    public static void putValue(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right afterwards in this process
        // already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * 没有存过时返回null
     */
    public static String getValue(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static void RemoveValue(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key) {
        return getBooleanValue(context, key, false);
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putIntValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getIntValue(Context context, String key) {
        // A missing key gives 0, so a stored 0 and an absent key look the same.
        return sp(context).getInt(key, 0);
    }

    public static long getLongValue(Context context, String key, long defValue) {
        // defValue comes back only for a missing key; a key holding another type makes getLong
        // throw ClassCastException.
        return sp(context).getLong(key, defValue);
    }

    public static void putFloatValue(Context context, String key, float value) {
        sp(context).edit().putFloat(key, value).apply();
    }

    /*------------------------------ 页面跳转 ------------------------------*/

    public static void start_Activity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * 打开cls，每个键值对作为字符串extra传入
     */
    public static void start_Activity(Activity activity, Class<?> cls, BasicNameValuePair... params) {
        Intent intent = new Intent(activity, cls);
        if (params != null) {
            for (BasicNameValuePair param : params) {
                // A repeated name overwrites the earlier extra, so the last pair wins.
                intent.putExtra(param.getName(), param.getValue());
            }
        }
        activity.startActivity(intent);
    }

    public static void finish(Activity activity) {
        activity.finish();
    }

    /**
     * 广告点击：JumpActivity 时 param 是页面名(见getActivityForStr)，GotoWebUrl 时 param 是网址，
     * 用网页页面打开，标题为广告说明
     */
    public static void start_ActivityForAds(Activity activity, AdsInfo ad) {
        if (ad == null || TextUtils.isEmpty(ad.getParam())) {
            return;
        }
        Class<?> cls;
        Intent intent;
        // The click type is compared with the enum ordinal, so reordering the AdsInfo.ClickType
        // constants changes how stored values are read; every other type is treated as a page
        // name.
        if (ad.getClickType() == AdsInfo.ClickType.GotoWebUrl.ordinal()) {
            cls = getActivityForStr("WebViewActivity");
            if (cls == null) {
                return;
            }
            intent = new Intent(activity, cls);
            // The web page receives the ad description under "Title" and the address under "URL".
            intent.putExtra("Title", ad.getDescript());
            intent.putExtra("URL", ad.getParam());
        } else {
            cls = getActivityForStr(ad.getParam());
            if (cls == null) {
                return;
            }
            intent = new Intent(activity, cls);
        }
        activity.startActivity(intent);
    }

    /**
     * 页面名转页面类，如 "VipActivity"；先找 view.activity 包，再找应用根包。找不到返回null
     */
    public static Class<?> getActivityForStr(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String root = "com.brilanex.heartbeat.app.";
        // Packages are tried in this order: view.activity, then view, then the root package. The
        // first class that is an Activity wins, and a class of the same name that is not an
        // Activity is skipped.
        for (String pkg : new String[]{root + "view.activity.", root + "view.", root}) {
            try {
                Class<?> cls = Class.forName(pkg + name.trim());
                if (Activity.class.isAssignableFrom(cls)) {
                    return cls;
                }
            } catch (ClassNotFoundException e) {
                // 试下一个包
            }
        }
        return null;
    }

    /**
     * 本应用的任务栈里是否还有主页(MainActivity)
     */
    public static boolean activityIsRun(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String main = "com.brilanex.heartbeat.app.MainActivity";
        // getAppTasks lists only this app's tasks, and the main page counts whether it is the root
        // or the top of a task.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if ((info.baseActivity != null && main.equals(info.baseActivity.getClassName()))
                    || (info.topActivity != null && main.equals(info.topActivity.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 本应用进程是否在前台
     */
    public static boolean IsForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : list) {
            // Only the process named exactly after the package is checked. Any importance other
            // than IMPORTANCE_FOREGROUND, even a visible one, gives false.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /*------------------------------ 提示与通知 ------------------------------*/

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 发通知，点击打开intent。iconRes为-1时用应用图标；isBackground为true(应用在后台)时带声音和震动
     */
    public static void showNotificationAuto(Context context, boolean isBackground, String ticker, int iconRes,
                                            String title, String content, Intent intent, int notifyId) {
        // On Android 8 and later, channel() registers the channel before the builder uses its id,
        // and registering an existing id again does not change its importance.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel(context))
                .setSmallIcon(iconRes == -1 ? R.mipmap.ic_launcher : iconRes)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        if (isBackground) {
            // DEFAULT_ALL asks for sound, vibration and lights, but on Android 8 and later these
            // follow the channel's settings instead.
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        if (intent != null) {
            // notifyId doubles as the PendingIntent request code, so each notification keeps its
            // own intent; FLAG_UPDATE_CURRENT replaces the extras when the same id is reused.
            builder.setContentIntent(PendingIntent.getActivity(context, notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notifyId, builder.build());
    }

    /**
     * 应用内通知(带声音)，intent可为null
     */
    public static void showApppNotify(Context context, String title, String msg, Intent intent) {
        // The id is the current time truncated to int, so calls in different milliseconds post
        // separate notifications instead of replacing one another.
        showNotificationAuto(context, true, msg, -1, title, msg, intent, (int) System.currentTimeMillis());
    }

    private static String channel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL, "消息",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        return NOTIFY_CHANNEL;
    }

    /*------------------------------ 其它 ------------------------------*/

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service and a missing active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 11位大陆手机号，1开头，第二位3-9
     */
    public static boolean isMobileNO(String mobiles) {
        // Example: "19912345678" passes, and "12345678901" fails on its second digit. Input with
        // spaces or a "+86" prefix fails, because matches needs the whole string to fit.
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    /**
     * 定位或IP得到的省、市(AppContext/LocationUtils存在"unsupport_area"里)是否在不支持的地区列表
     * (R.array.unsupport_areas)里
     */
    public static boolean isUnsurportArea(Context context) {
        SharedPreferences area = context.getSharedPreferences("unsupport_area", Context.MODE_PRIVATE);
        String[] places = {area.getString("provinceOfGPS", null), area.getString("cityOfGPS", null),
                area.getString("provinceOfIP", null), area.getString("cityOfIP", null)};
        for (String limited : context.getResources().getStringArray(R.array.unsupport_areas)) {
            for (String place : places) {
                // Matching is by substring, so a limited name matches any stored place that
                // contains it, and missing entries are skipped.
                if (place != null && place.contains(limited)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 不支持地区：把设备码(设备指纹)报给服务器(BanByCityBan)，并提示用户
     */
    public static void uploadDeviceCode(final Context context, NetClient netClient) {
        RequestParams params = new RequestParams();
        params.put("DeviceCode", FingerprintUtil.getFingerprint(context));
        // The user sees the region toast on either outcome, with the server's info text appended
        // on failure.
        netClient.post(HttpAction.BanByCityBan, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                showLongToast(context, "当前地区暂不支持使用");
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                showLongToast(context, "当前地区暂不支持使用：" + info);
            }
        });
    }

    /**
     * 模拟器(非真机)检测
     */
    public static boolean checkIsNotRealPhone() {
        // Any single marker is enough to report an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("unknown")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    /**
     * text里left与其后第一个right之间的文字；找不到时返回null
     */
    public static String getSubStringFromText(String text, String left, String right) {
        if (text == null) {
            return null;
        }
        int start = text.indexOf(left);
        if (start < 0) {
            return null;
        }
        // The search for right starts after the end of left. Example: "a[b]c" with "[" and "]"
        // gives "b", and adjacent markers give "".
        start += left.length();
        int end = text.indexOf(right, start);
        if (end < 0) {
            return null;
        }
        return text.substring(start, end);
    }
}
