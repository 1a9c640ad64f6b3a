// Stand-in written for this app: the OpenInstall install-attribution service, which cannot be reached here.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;

import com.fm.openinstall.a.m;
import com.fm.openinstall.c.b;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

/**
 * Install and wake-up queries run as requests (a.m) that never reach the service; each listener is
 * answered on the main thread with no attribution data (empty channel and data).
 */
public class OpenInstall {

    public static void init(Context context) {
    }

    public static void getInstall(final AppInstallAdapter adapter) {
        new m() {
            @Override
            public void a(b result) {
                adapter.onInstall(new AppData("", ""));
            }
        }.a();
    }

    public static void getWakeUp(Intent intent, final AppWakeUpAdapter adapter) {
        new m() {
            @Override
            public void a(b result) {
                adapter.onWakeUp(new AppData("", ""));
            }
        }.a();
    }

    /** The registration report has nowhere to go without the service. */
    public static void reportRegister() {
    }
}
