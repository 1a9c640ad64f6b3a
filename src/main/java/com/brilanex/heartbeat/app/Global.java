/*
 * Keeps one shared instance, created on first use, that holds the list of open activities so the
 * app can finish them all at once. exit(from, target) first launches the next screen and then
 * finishes every listed activity, including from.
 */
package com.brilanex.heartbeat.app;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 全局的Activity栈：BaseActivity 创建时加入、销毁时移除，退出时全部关闭
 */
public class Global {
    /**
     * 格式化数字时用的区域
     */
    public static Locale locale = Locale.CHINA;

    private static Global _sp;
    private final List<Activity> activityList = new ArrayList<>();

    public static Global getSP() {
        if (_sp == null) {
            _sp = new Global();
        }
        return _sp;
    }

    public void addActivity(Activity activity) {
        // Adding an activity that is already listed is ignored, so exit finishes each activity at
        // most once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void delActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有Activity
     */
    public void exit() {
        // Loops over a copy, so a change to the list during the loop (for example through
        // delActivity) cannot break iteration; activities that are already finishing are skipped.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 关闭所有Activity，再从 from 打开 target
     */
    public void exit(Activity from, Class<?> target) {
        // The new screen is requested while from is still alive; from is then finished by exit()
        // along with the rest.
        from.startActivity(new Intent(from, target));
        exit();
    }
}
