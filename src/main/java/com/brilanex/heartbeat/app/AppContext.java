/*
 * Global application object. Its onCreate stores the singleton and then starts, in order:
 * analytics and push SDKs, the vibrator and location helpers, storage paths, the WeChat API, sound
 * and face-render setup, the HTTP client, the IP-based area cache, and a keep-alive foreground
 * service. Two background lookups store the province, city and IP in the "unsupport_area"
 * preferences, and a daily timer repeats them. Other screens call in later to bind or unbind push
 * for a uid, to start or stop the WebSocket, to upload a file, or to read the cached paths and
 * process state.
 */
package com.brilanex.heartbeat.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.faceunity.FURenderer;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.ForegroundNotificationClickListener;
import com.fanjun.keeplive.config.KeepLiveService;
import com.fm.openinstall.OpenInstall;
import com.google.gson.Gson;
import com.brilanex.heartbeat.app.common.SoundPlayUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.location.LocationService;
import com.brilanex.heartbeat.app.location.LocationUtils;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.websocket.WebSocketSetting;
import com.brilanex.heartbeat.app.ws.WSHelper;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局变量
 */
public class AppContext extends Application {
    protected static String TAG = "AppContext";
    /**
     * Set only in onCreate, so instance() returns null until Application.onCreate has run.
     */
    private static AppContext _instance;
    /**
     * Assigned in saveUnsupportArea before either lookup thread starts; both threads write through
     * it.
     */
    private SharedPreferences sp_unsupportArea;
    private NetClient netClient;

    public LocationUtils locationUtils;
    public Vibrator mVibrator;
    public LocationService locationService;
    public LocalBroadcastManager localBroadcastManager;
    private Intent websocketIntent;
    /**
     * Read once from the Configuration in InitAppParam; 0 (ORIENTATION_UNDEFINED) until then.
     */
    public static int orientation = 0;

    public IWXAPI api;

    /**
     * Bytes, set to a quarter of the app's memory class; it stays 0 if no ActivityManager is
     * returned.
     */
    public static int cacheSize;
    public static Map<String, Long> timeMap;

    public static AppContext instance() {
        return _instance;
    }

    /**
     * 程序启动时执行，只有一次
     * 不建议放较多的操作
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG ," onCreate");
        // Must come before any read of the resource-backed fields in Constants, because their
        // initializers call AppContext.instance().
        _instance = this;
        Context context = getApplicationContext();
        SystemConfig.init(context);

        // OpenInstall starts only in the main process; every other step here runs in each process
        // that creates this Application.
        if (isMainProcess()) {
            OpenInstall.init(this);
        }

        localBroadcastManager=LocalBroadcastManager.getInstance(context);
        UMConfigure.init(getApplicationContext(),UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setCatchUncaughtExceptions(true);//错误统计
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The callbacks only log the result; the device token is not kept anywhere in this class.
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Log.i(TAG,"注册成功：deviceToken：-------->  " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e(TAG,"注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });

        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        /***
         * 初始化定位sdk
         */
        locationService = new LocationService(getApplicationContext());
        // The helper receives the LocationService built just above, so the two must be created in
        // this order.
        locationUtils = new LocationUtils();
        locationUtils.initLocation(getApplicationContext(), locationService);

        // Runs early so the storage-path getters and cacheSize are filled before later steps or
        // other components read them.
        InitAppParam();
        // Reading Constants.WxAppID here triggers initialization of Constants, whose resource
        // lookups go through _instance; that works only because _instance was set above.
        api = WXAPIFactory.createWXAPI(this, Constants.WxAppID, true);
        api.registerApp(Constants.WxAppID);
        SoundPlayUtils.init(this);

        FURenderer.initFURenderer(this);

        netClient = new NetClient(this);

        saveUnsupportArea(context);
        initPush(context);

        ForegroundNotification foregroundNotification = new ForegroundNotification(context.getString(R.string.app_name), null, R.mipmap.ic_launcher, new ForegroundNotificationClickListener() {
            @Override
            public void foregroundNotificationClick(Context context, Intent intent) {

                // A tap on the notification opens MainActivity only when the app is not already in
                // the foreground.
                if (!Utils.IsForeground(context)) {
                    Intent dialogIntent = new Intent(context, MainActivity.class);
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // This calls the Application's own startActivity, which starts from a
                    // non-activity context, so it needs FLAG_ACTIVITY_NEW_TASK.
                    startActivity(dialogIntent);
                }
            }
        });

        // In ENERGY run mode the keep-alive service calls onWorking, and each call asks WSHelper
        // to check the WebSocket connection.
        KeepLive.startWork(this, KeepLive.RunMode.ENERGY, foregroundNotification, new KeepLiveService() {
            @Override
            public void onWorking() {
                Log.d("WSHelper", "onWorking");
                WSHelper.getInstance().check();
            }

            @Override
            public void onStop() {
                Log.d("WSHelper", "onStop");
            }
        });
    }

    /**
     * Only turns on the push SDK's debug logging; device registration and account binding wait for
     * registerPush, once a uid is known.
     */
    private void initPush(Context context) {

        // 开启信息推送日志, 调试用
        XGPushConfig.enableDebug(this, true);
    }

    //启动（初始化）推送服务
    public void registerPush(Context context, String uid) {
        // Registers the device and then binds the uid at once; bindAccount is issued without
        // waiting for the success callback.
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        XGPushManager.bindAccount(getApplicationContext(),uid);
    }

    /**
     * Mirrors registerPush: it unregisters the device and removes the uid binding.
     */
    public void unregisterPush(Context context, String uid) {
        XGPushManager.unregisterPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        XGPushManager.delAccount(getApplicationContext(),uid);
    }

    //存储用户的不支持地区
    private void saveUnsupportArea(Context context) {
        // The file name equals Constants.UNSUPPORT_AREA, so other code can open the same
        // preferences through that constant.
        sp_unsupportArea = context.getSharedPreferences("unsupport_area", MODE_PRIVATE);
        String province = sp_unsupportArea.getString(Constants.ProvinceOfIp, null);
        String city = sp_unsupportArea.getString(Constants.CityOfIp, null);
        // The lookups start here when either the province or the city is missing from the cache.
        if (province == null || city == null) {
            Log.i(TAG, "area is null, start location");
            locationByIP();
            getIPByThirdParty();
        }

        // The tick interval is 60*60*24*1000 = 86,400,000 ms, one day. CountDownTimer fires its
        // first onTick right after start(), so both lookups also run at launch even when values
        // are cached. It posts to the current thread's Looper, here the main thread.
        CountDownTimer countDownTimer = new CountDownTimer(1187194880L, 60 * 60 * 24 * 1000) {
            //参数分别是总时间，间隔时间
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "onTick ");
                locationByIP();
                getIPByThirdParty();
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "countDownTimer finished");
            }
        };
        countDownTimer.start();
    }

    /**
     * Fetches the IP-location endpoint with a blocking execute() on a new thread, because network
     * calls are not allowed on the main thread. A new OkHttpClient is built for each call.
     */
    private void locationByIP() {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(Constants.LOCATION_WEB_BAIDU).method("GET", null).addHeader("content-type", "application/json").build();
        final Call call = mOkHttpClient.newCall(request);
        Thread tokenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = call.execute();
                    Log.i(TAG, "location response code:" + response.code());
                    if (response.isSuccessful()) {
                        // Expects JSON shaped like
                        // {"content":{"address_detail":{"province":...,"city":...}}}. If any of
                        // these keys is missing, a JSONException is thrown and only logged, so
                        // nothing is saved.
                        JSONObject object = new JSONObject(response.body().string());
                        JSONObject content = (JSONObject) object.get("content");
                        JSONObject address_detail = (JSONObject) content.get("address_detail");
                        String province = (String) address_detail.get("province");
                        String city = (String) address_detail.get("city");
                        SharedPreferences.Editor editor = sp_unsupportArea.edit();
                        editor.putString(Constants.ProvinceOfIp, province);
                        editor.putString(Constants.CityOfIp, city);
                        // commit() writes synchronously, which is acceptable here because this
                        // runs on the worker thread.
                        editor.commit();
                        Log.d(TAG, "location by ip save success");
                    } else {
                        Log.e(TAG, "location response failed");
                    }

                } catch (IOException e) {
                    Log.i(TAG, "location IOException");
                } catch (JSONException jsonException) {
                    Log.i(TAG, "location JSONException");
                }
            }
        });
        tokenThread.start();
    }

    /**
     * Scrapes a third-party HTML page rather than calling a JSON API, and pulls out the values
     * found between fixed marker strings.
     */
    private void getIPByThirdParty() {
        String location_ip_url = "https://www.ipip.net/ip.html";
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(location_ip_url).method("GET", null).build();
        final Call call = mOkHttpClient.newCall(request);
        Thread tokenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = call.execute();
                    Log.i(TAG, "ip three party response code:" + response.code());
                    if (response.isSuccessful()) {
                        String responseText = response.body().string();
                        SharedPreferences.Editor editor = sp_unsupportArea.edit();
                        // The IP sits between this link prefix and the closing "域名" anchor.
                        String ipLeft = "href=\"https://tools.ipip.net/ipdomain.php?ip=";
                        String ipRight = "\">域名</a>";
                        // The location is the text between "<td>中国" and "市<br/>" in the page.
                        String locationLeft = "<td>中国";
                        String locationRight = "市<br/>";
                        String ip = Utils.getSubStringFromText(responseText, ipLeft, ipRight);
                        String location = Utils.getSubStringFromText(responseText, locationLeft, locationRight);
                        editor.putString(Constants.UserIp, ip);
                        // Saved under the literal key "location", alongside the IP stored under
                        // Constants.UserIp.
                        editor.putString("location", location);
                        editor.commit();
                        Log.i(TAG, "ip:" + ip);
                    } else {
                        Log.e(TAG, "location response failed");
                    }
                } catch (IOException e) {
                    Log.i(TAG, "location IOException");
                }
            }
        });
        tokenThread.start();
    }

    /**
     * 初始化WebSocket
     */
    public void initWebSocket(String loginName,String token){
        // The token fills the first %s and the login name the second; for example, token "abc" and
        // login "u1" give base + "/cnt/socket/abc/u1/".
        String url= AddrUtils.getWebSocketURL()+"/cnt/socket/%s/%s/";
        url=String.format(url,token,loginName);
        Log.i(TAG, "initWebSocket: loginName:"+loginName);
        Log.d(TAG, "初始化websocket URL:"+AddrUtils.getWebSocketURL());
        // The URL and the reconnect-on-network-change option are set before connect() so the
        // connection uses them.
        WebSocketSetting.setConnectUrl(url);
        WebSocketSetting.setReconnectWithNetworkChanged(true);
        WSHelper.getInstance().connect();

        // The heartbeat carries HEART_BEAT as both type and opera, plus the token and login name.
        // callBackId is fixed at the millisecond of this call, so every later heartbeat repeats
        // the same id.
        Map<String, Object> map=new HashMap<>();
        map.put("type","HEART_BEAT");
        map.put("opera","HEART_BEAT");
        map.put("callBackId",new Date().getTime());
        map.put(Constants.NetToken,token);
        map.put(Constants.NetLoginName,loginName);
        Gson gson = new Gson();
        String msg = gson.toJson(map);
        WebSocketSetting.setHeartMsg(msg);
    }

    public void stopWebSocket() {
        WSHelper.getInstance().disconnect();
    }

    public static String getHJYCacheDir() {
        String path;
        // Uses the external storage root plus "/Health/Cache" when it is mounted, and a fixed
        // absolute path otherwise.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //外部存储可用
            path = Environment.getExternalStorageDirectory().toString() + "/Health/Cache";
        } else {
            //外部存储不可用
            path = "/System/comh.example.black.blackface/Walk/Cache";
        }
        return path;
    }

    /**
     * Finds this process's pid in the running-process list and compares its name to the package
     * name; returns false if the pid is not listed.
     */
    public boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService (Context .ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    private void initQiNiu() {

    }

    /**
     * The object key is "icon_" followed by the time formatted as yyyyMMddHHmmss, so two uploads
     * in the same second get the same key.
     */
    public void UploadFile(File file,String token , String roomId) {
        UploadManager uploadManager = new UploadManager();
        SimpleDateFormat    sdf     =   new  SimpleDateFormat("yyyyMMddHHmmss");
        String key="icon_"+sdf.format(new Date());
        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
            }
        }, null);
    }

    /**
     * The three directories below are filled by InitAppParam; their getters return null until
     * onCreate has run.
     */
    private static String mPathInternal;
    private static String mPathCache;
    private static String mPathExternal;

    private void InitAppParam(){
        Context context=getApplicationContext();

        mPathInternal=context.getFilesDir().toString();

        // The cache directory uses external app cache when storage is mounted, and otherwise
        // internal files + "/Cache".
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            mPathCache= context.getExternalCacheDir().toString();
        }
        else{
            mPathCache= mPathInternal+"/Cache";
        }

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            mPathExternal=context.getExternalFilesDir(null).toString();
        }
        else{
            mPathExternal=mPathInternal+"/Data";
        }

        orientation = getResources().getConfiguration().orientation;

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // For example, a memory class of 256 MB gives 1024*1024*256/4 = 67,108,864 bytes.
        if (am != null)
            cacheSize = (1024 * 1024 * am.getMemoryClass()) / 4;
    }

    public static String getDataDir_Internal(){return mPathInternal;}
    public static String getDataDir_Cache(){return mPathCache;}
    public static String getDataDir_External(){return mPathExternal;}


    /**
     * Returns true only when some process with IMPORTANCE_FOREGROUND has the same name as this
     * app's process; otherwise it logs why and returns false.
     */
    public boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos != null) {
                Log.i(TAG, "isRunningForeground: RunningAppProcess num:"+processInfos.size());
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && TextUtils.equals(processInfo.processName, getApplicationInfo().processName)) {
                        Log.i(TAG, "EntryActivity isRunningForeGround");
                        return true;
                    }

                }
            } else { // if processInfos is null
                Log.e(TAG, "isRunningForeground: ActivityManager.RunningAppProcessInfo is null");
            }
        } else { // if am is null
            Log.e(TAG, "isRunningForeground: ActivityManager is null");
        }
        Log.i(TAG, "EntryActivity isRunningBackGround");
        return false;
    }
}
