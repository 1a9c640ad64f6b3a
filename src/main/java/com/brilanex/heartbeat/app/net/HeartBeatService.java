/*
 * Background service that repeatedly sends a heartbeat GET request carrying the token and phone
 * number from its start intent. onStartCommand reads tokenId, loginName and gap, then calls
 * startHeartBeat, which starts a new loop thread and interrupts the previous one. Each loop sleeps
 * gap milliseconds and then sends one request through the shared AsyncHttpClient. A loop ends when
 * onDestroy sets isStop or when beatThread no longer refers to its own thread. Bound clients reach
 * the service object through HttpBinder.
 */
package com.brilanex.heartbeat.app.net;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;

import org.json.JSONObject;

/**
 * 后台心跳包服务
 * 循环发送心跳包
 */
public class HeartBeatService extends Service {
    private static final String TAG = "HeartBeatService";
    private HttpBinder mBinder = new HttpBinder();
    private AsyncHttpClient client;
    /**
     * Request timeout in milliseconds, here 20 seconds.
     */
    private static final int TIMEOUT = 20000;
    private String loginName, tokenId;
    private int gap;
    /**
     * Set only in onDestroy; volatile so the loop threads see the change.
     */
    private volatile boolean isStop = false;
    /**
     * The one loop thread; a loop whose thread is no longer this one ends.
     */
    private volatile Thread beatThread;

    public HeartBeatService() {
        client = new AsyncHttpClient();
        client.setTimeout(TIMEOUT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: ");
        // A sticky restart after the process was killed brings no intent, so no credentials.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        tokenId = intent.getStringExtra("tokenId");
        loginName = intent.getStringExtra("loginName");
        // The default is 30 * 60 * 1000 = 1,800,000 ms.
        gap = intent.getIntExtra("gap", 30 * 60 * 1000);
        // Every start command launches a new loop thread with the new tokenId and loginName; the
        // earlier thread is woken and ends.
        startHeartBeat();
        // The super implementation gives the sticky result, which is why the null-intent case
        // above is handled.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStop = true;
        stopSelf();
        Log.i(TAG, "onDestroy: ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind: ");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "onRebind: ");
        super.onRebind(intent);
    }

    /**
     * Replaces the running loop: the new thread is assigned to beatThread before it starts, so the
     * earlier loop, once interrupted, fails its thread check and exits.
     */
    private void startHeartBeat() {
        Thread earlier = beatThread;
        beatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Built once per thread from the fields as they are when the thread runs, so a
                // later start command takes effect only through a new thread.
                final RequestParams params = new RequestParams();
                params.put("requestType", HttpAction.HeartBeat.getType());
                params.put("tokenId", tokenId);
                params.put("phoneNumber", loginName);
                while(!isStop && beatThread == Thread.currentThread()){
                    try {
                        // The sleep comes before the request, so the first beat is sent gap
                        // milliseconds after the start command, not at once.
                        Thread.sleep(gap);
                        client.get(AddrUtils.getRootURL_IP()+ HttpAction.HeartBeat.getUrl(), params, new HttpResponseCallback() {
                            @Override
                            public void onResponseSuccess(JSONObject data) {
                                Log.w(TAG, "颜值发送成功");
                            }
                            @Override
                            public void onResponseFailure(String errorCode, String info) {
                                // A failing server shows this toast once per gap.
                                Utils.showShortToast(getBaseContext(), "提示：" + info);
                            }
                        });
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        beatThread.start();
        if (earlier != null) {
            // Interrupting wakes the earlier thread from its sleep; the empty catch then lets its
            // loop check fail and end without sending.
            earlier.interrupt();
        }
    }

    public class HttpBinder extends Binder {
        public HeartBeatService getService() {
            return HeartBeatService.this;
        }
    }
}
