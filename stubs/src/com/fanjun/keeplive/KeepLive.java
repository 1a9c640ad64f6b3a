// Replacement written for this app: starts the foreground keep-alive service.
package com.fanjun.keeplive;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public class KeepLive {

    public enum RunMode {
        /** Only a foreground service, nothing that costs extra power. */
        ENERGY
    }

    static ForegroundNotification foregroundNotification;
    static KeepLiveService keepLiveService;

    /**
     * Only one foreground service in this process is started, and runMode is not read; the library
     * also keeps a service running in a separate process.
     */
    public static void startWork(Application application, RunMode runMode,
                                 ForegroundNotification notification, KeepLiveService service) {
        foregroundNotification = notification;
        keepLiveService = service;
        Intent intent = new Intent(application, KeepLiveForegroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            application.startForegroundService(intent);
        } else {
            application.startService(intent);
        }
    }
}
