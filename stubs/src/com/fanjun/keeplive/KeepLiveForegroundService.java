// Replacement written for this app: the foreground keep-alive service (onWorking on each start, notification clicks to the listener).
package com.fanjun.keeplive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.fanjun.keeplive.config.ForegroundNotification;

public class KeepLiveForegroundService extends Service {
    static final String ACTION_CLICK = "com.fanjun.keeplive.NOTIFICATION_CLICK";
    private static final String CHANNEL_ID = "keeplive";
    private static final int NOTIFICATION_ID = 0x6b6c;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForegroundNotification notification = KeepLive.foregroundNotification;
        // Notification taps come back here as a start command with ACTION_CLICK and go to the
        // click listener, where the library uses a broadcast receiver.
        if (intent != null && ACTION_CLICK.equals(intent.getAction())) {
            if (notification.getClickListener() != null) {
                notification.getClickListener().foregroundNotificationClick(this, intent);
            }
            return START_STICKY;
        }
        startForeground(NOTIFICATION_ID, buildNotification(notification));
        KeepLive.keepLiveService.onWorking();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        KeepLive.keepLiveService.onStop();
        super.onDestroy();
    }

    private Notification buildNotification(ForegroundNotification notification) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    notification.getTitle(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent click = new Intent(this, KeepLiveForegroundService.class).setAction(ACTION_CLICK);
        return builder.setContentTitle(notification.getTitle())
                .setContentText(notification.getDescription())
                .setSmallIcon(notification.getIconRes())
                .setOngoing(true)
                .setContentIntent(PendingIntent.getService(this, 0, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }
}
