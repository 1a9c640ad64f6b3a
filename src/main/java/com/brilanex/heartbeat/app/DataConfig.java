/*
 * Fetches app configuration from the server as a chain of POST requests, one per LoadTaskConfig,
 * parses each reply into in-memory lists and maps, and exposes them through getters. LoadAll
 * builds the task list and starts doLoadTask(0). Each success callback runs that task's ParseTool,
 * adds mStep to the progress and only then starts the next task, so requests never overlap and any
 * failure stops the chain. Progress and tip updates go to DataProgressCallback; completion and
 * errors go to DataLoadCallback. Gift and ad arrays are also stored as JSON strings, and their
 * getters rebuild the lists from that stored copy.
 */
package com.brilanex.heartbeat.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.AdsInfo;
import com.brilanex.heartbeat.app.jsonbean.DailyTask;
import com.brilanex.heartbeat.app.jsonbean.GiftInfo;
import com.brilanex.heartbeat.app.jsonbean.GoodInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataConfig {

    public static final String TAG = "DataConfig";
    public static Map<Integer, List<GoodInfo>> goodList = new Hashtable<>();
    private static DataConfig sInstance;
    /**
     * Percentage added per completed task. LoadAll resets it to 100 divided by the task count, so
     * with 11 tasks it becomes 9.
     */
    private int mStep=10;
    /**
     * Running progress, set to 0 at the start of LoadAll. After all 11 tasks it reaches 9*11 = 99,
     * the value LoadAll compares against to skip reloading.
     */
    private int mCurpRrogress;
    /**
     * Created by LoadAll and dropped by loadDoneDoClear; doLoadTask treats null here as a failed
     * load.
     */
    private NetClient netClient;
    private DataProgressCallback dataProgressCallback;
    private DataLoadCallback dataLoadCallback;
    /**
     * Task queue rebuilt on every real load; doLoadTask walks it by index.
     */
    private List<LoadTaskConfig> taskList;

    private List<String> chatTagList;
    private List<String> natureList;
    private List<GiftInfo> giftInfoList;

    // 存储商品信息
    private Map<Integer,List<GoodInfo>> goodInfoList;

    /**
     * Replaces giftInfoList with the entries of the reply's presentList array and stores that
     * array's raw JSON under presentList for getGiftInfoList. An element that Gson maps to null
     * aborts the parse with a JSONException and leaves a partly filled list.
     */
    private ParseTool giftParse=new ParseTool() {
        @Override
        public void ParseData(JSONObject data, int type) throws JSONException {
            final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            GiftInfo giftInfo;
            giftInfoList=new ArrayList<>();
            JSONArray infoArray=data.getJSONArray("presentList");
            Utils.putValue(AppContext.instance(),"presentList",infoArray.toString());
            int len=infoArray.length();
            for(int i=0;i<len;i++) {
                String temp = infoArray.getString(i);
                giftInfo = gson.fromJson(temp,GiftInfo.class);
                if(giftInfo==null)
                {
                    throw new JSONException("配置数据加载失败");
                }
                giftInfoList.add(giftInfo);
            }
        }
    };
    /**
     * The task's what value picks the target: 0 fills chatTagList and 1 fills natureList, each
     * from the name field of every object in the reply's list array. Any other value throws before
     * anything is read.
     */
    private ParseTool tagParse=new ParseTool() {
        @Override
        public void ParseData(JSONObject data, int type) throws JSONException {
            if(type==0)
            {
                chatTagList = new ArrayList<>();
            }
            else if(type==1)
            {
                natureList=new ArrayList<>();
            }
            else
            {
                throw new JSONException("错误的TAG类型");
            }

            JSONArray infoArray=data.getJSONArray("list");
            int len=infoArray.length();
            for(int i=0;i<len;i++) {
                JSONObject object=infoArray.getJSONObject(i);
                String temp = object.getString("name");
                if(temp==null)
                {
                    throw new JSONException("配置数据加载失败");
                }
                if(type==0)
                {
                    chatTagList.add(temp);
                }
                else if(type==1)
                {
                    natureList.add(temp);
                }
                else
                {
                    throw new JSONException("错误的TAG类型");
                }
            }
        }
    };

    // 存储每日任务信息
    private List<DailyTask> dailyTasksList;

    /**
     * Fills dailyTasksList from the reply's list array the same way giftParse does, but does not
     * store the raw JSON.
     */
    private ParseTool dayTaskParse=new ParseTool() {

        @Override
        public void ParseData(JSONObject data, int type) throws JSONException {
            final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            DailyTask dailyTask;
            dailyTasksList=new ArrayList<>();
            JSONArray infoArray=data.getJSONArray("list");
            int len=infoArray.length();
            for(int i=0;i<len;i++) {
                String temp = infoArray.getString(i);
                dailyTask = gson.fromJson(temp,DailyTask.class);
                if(dailyTask==null)
                {
                    throw new JSONException("配置数据加载失败");
                }
                dailyTasksList.add(dailyTask);
            }
        }
    };

    /**
     * Keeps one list per goods type, keyed by the task's what value (0 to 6 in LoadAll).
     */
    private ParseTool goodsParse=new ParseTool() {
        @Override
        public void ParseData(JSONObject data, int type) throws JSONException {
            final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            List<GoodInfo> goodInfos;
            GoodInfo goodInfo;
            if(goodInfoList==null)
            {
                goodInfoList = new Hashtable<>();
            }
            // An existing list is cleared in place rather than replaced, so a list already handed
            // out by getGoodInfoList shows the new contents after a reload.
            if(goodInfoList.containsKey(type))
            {
                goodInfos=goodInfoList.get(type);
                goodInfos.clear();
            }
            else
            {
                goodInfos = new ArrayList<>();
                goodInfoList.put(type,goodInfos);
            }
            JSONArray infoArray=data.getJSONArray("list");
            int len=infoArray.length();
            for(int i=0;i<len;i++) {
                String temp = infoArray.getString(i);
                goodInfo = gson.fromJson(temp,GoodInfo.class);
                if(goodInfo==null)
                {
                    throw new JSONException("配置数据加载失败");
                }
                goodInfos.add(goodInfo);
            }
        }
    };

    private List<AdsInfo> adsConfigList;

    /**
     * Mirrors giftParse for ads: replaces adsConfigList and stores the raw list array under
     * ad_list for getAdsConfigList.
     */
    private ParseTool adsParse=new ParseTool() {
        @Override
        public void ParseData(JSONObject data, int type) throws JSONException {
            final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            AdsInfo adsInfo;
            adsConfigList = new ArrayList<>();
            JSONArray infoArray=data.getJSONArray("list");
            Utils.putValue(AppContext.instance(),"ad_list",infoArray.toString());
            int len=infoArray.length();
            for(int i=0;i<len;i++) {
                String temp = infoArray.getString(i);
                adsInfo = gson.fromJson(temp,AdsInfo.class);
                if(adsInfo==null)
                {
                    throw new JSONException("配置数据加载失败");
                }
                adsConfigList.add(adsInfo);
            }
        }
    };

    private DataConfig()
    {
    }

    /**
     * Creates the single instance on the first call; all loaded state lives in that instance.
     */
    public static DataConfig getInstance()
    {
        if(sInstance==(null))
            sInstance =new DataConfig();
        return sInstance;
    }

    /**
     * Queues eleven requests and runs them one after another. Once every task has loaded, later
     * calls just report onDone without fetching again; after a failed or cut-short load they fetch
     * anew.
     */
    public void LoadAll(Context context,DataLoadCallback listener)
    {
        // Skip check. taskList is null before the first load, and a load that failed or was
        // cleared part way leaves mCurpRrogress below mStep*size. Only a fully finished run
        // returns early here, and it makes no network call.
        if(taskList!=null && mCurpRrogress==mStep*taskList.size())
        {
            listener.onDone();
            return;
        }
        netClient = new NetClient(context);
        dataLoadCallback = listener;
        mCurpRrogress=0;
        taskList = new ArrayList<>();
        LoadTaskConfig config;
        config = new LoadTaskConfig();
        config.tip="加载礼物信息...";
        config.action= HttpAction.LoadConfigGift;
        config.parser=giftParse;
        taskList.add(config);

        config = new LoadTaskConfig();
        config.tip="加载用户配置信息...";
        config.action= HttpAction.LoadConfigTag;
        config.parser=tagParse;
        config.what=0;
        // The same what value is sent as the type parameter and passed to tagParse, which uses it
        // to select the list to fill.
        config.params.put("type",0);
        taskList.add(config);

        config = new LoadTaskConfig();
        config.tip="加载用户配置信息...";
        config.action= HttpAction.LoadConfigTag;
        config.parser=tagParse;
        config.what=1;
        config.params.put("type",1);
        taskList.add(config);
        // Seven goods requests for types 0 to 6, each parsed into its own entry of goodInfoList.
        for(int i=0;i<7;i++)// 加载商品信息
        {
            config = new LoadTaskConfig();
            config.tip="加载商品信息...";
            config.action= HttpAction.LoadConfigGoods;
            config.parser=goodsParse;
            config.what=i;
            config.params.put("type",i);
            taskList.add(config);
        }

        config = new LoadTaskConfig();
        config.tip="加载广告信息...";
        config.action= HttpAction.LoadConfigAds;
        config.parser=adsParse;
        taskList.add(config);

        // Integer division gives 100/11 = 9, so the reported progress ends at 99, not 100.
        mStep = 100/taskList.size();
        doLoadTask(0);
    }

    /**
     * Runs task index: reports its tip, posts its request, and on success parses and chains to
     * index+1. The last success reports onDone and the final tip.
     */
    private void doLoadTask(final int index) {
        Log.d(TAG, "doLoadTask: index:" + index);
        final LoadTaskConfig task=taskList.get(index);
        if(dataProgressCallback != null){
            dataProgressCallback.onLoadTipChanged(task.tip);
        }

        // netClient is null after loadDoneDoClear, so a chain still running when that is called
        // ends here with an error instead of posting.
        if(netClient==null)
        {
            if(dataLoadCallback!=null)
            {
                dataLoadCallback.onError("数据下载失败，请重试：");
            }
            return;
        }

        netClient.post(task.action, task.params, new HttpResponseCallback()
        {
            @Override
            public void onResponseSuccess(JSONObject data) {
                Log.d(TAG, "onResponseSuccess: task.action:" + task.action + "data:" + data.toString());
                try {
                    // Parsing comes before the progress bump, so a parse failure leaves progress
                    // short and the next LoadAll fetches everything again.
                    task.parser.ParseData(data,task.what);
                    mCurpRrogress+=mStep;
                    if(dataProgressCallback != null){
                        dataProgressCallback.onProgressChanged(mCurpRrogress);
                    }
                    // The next request starts only from this callback, which keeps the tasks
                    // strictly in list order.
                    if(index<taskList.size()-1){
                        doLoadTask(index+1);
                    }
                    else{
                        if(dataLoadCallback!=null)
                        {
                            dataLoadCallback.onDone();
                        }
                        else
                        {
                            Log.e(TAG, "onResponseSuccess: dataLoadCallback null, handler don't send msg LOAD_CONFIG_DONE");
                        }
                        if(dataProgressCallback != null){
                            dataProgressCallback.onLoadTipChanged("所有数据加载完毕");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataLoadCallback.onError("数据解析异常："+e.getMessage());
                }
            }

            @Override
            public void onResponseFailure(String errcode,String errinfo) {
                Log.e("DataConfig", "onResponseFailure: errorCode:" + errcode + " info:" + errinfo);
                // A server failure or timeout also ends the chain without retrying; the caller has
                // to call LoadAll again.
                dataLoadCallback.onError("数据读取错误："+errcode+" - "+errinfo);
            }

            @Override
            public void onTimeOut() {
                Log.e("DataConfig", "onTimeOut: doLoadTask, task.action:" + task.action);
                dataLoadCallback.onError("数据读取错误：网络超时");
            }
        });

    }

    public void setDataProgressCallback(DataProgressCallback dataProgressCallback) {
        this.dataProgressCallback = dataProgressCallback;
    }

    /**
     * Cancels pending requests and drops both callbacks. Progress is not reset, so a completed
     * load still counts as done for the next LoadAll.
     */
    public void loadDoneDoClear() {
        if(netClient!=null)
        {
            netClient.cancelAllRequests();
            netClient=null;

        }
        dataProgressCallback=null;
        dataLoadCallback=null;

    }

    public List<String> getChatTagList()
    {
        return chatTagList;
    }

    public List<String> getNatureList()
    {
        return natureList;
    }

    /**
     * Case-insensitive linear search of the in-memory gift list only. It returns null until
     * giftParse or getGiftInfoList has filled the list, and also when no id matches.
     */
    public GiftInfo getGiftInfo(String id)
    {
        if(giftInfoList==null)
        {
            return null;
        }
        for(GiftInfo info:giftInfoList)
        {
            if(info.getId().equalsIgnoreCase(id))
            {
                return info;
            }
        }
        return null;
    }

    /**
     * Rebuilds giftInfoList from the JSON saved by giftParse. With nothing saved it returns the
     * current list, which may be null.
     */
    public List<GiftInfo> getGiftInfoList()
{
    String presentListjsonData = Utils.getValue(AppContext.instance(), "presentList");
    // Each call that finds stored JSON replaces giftInfoList with a fresh list, so lists returned
    // earlier are not updated.
    if(!TextUtils.isEmpty(presentListjsonData)){
        giftInfoList = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(presentListjsonData).getAsJsonArray();
        for (int i=0;i<array.size();i++){
            GiftInfo bean = new Gson().fromJson(array.get(i), GiftInfo.class);
            if(bean!=null)
            {
                if(giftInfoList==null){
                    giftInfoList = new ArrayList<>();
                }
                giftInfoList.add(bean);
            }
            else
            {
                // threowException only prints a stack trace, so a null element is skipped and the
                // loop goes on.
                threowException();
                Log.e(TAG, "getGiftInfoList: GiftInfo is null");
            }
        }
    }
    else {
        threowException();
        Log.e(TAG, "getGiftInfoList: GiftInfo is null");
    }
    return giftInfoList;
}

    /**
     * Returns the live list for a goods type, or null when goods have never loaded or that type
     * was never requested.
     */
    public List<GoodInfo> getGoodInfoList(Integer type)
    {
        if(goodInfoList==null)
        {
            return null;
        }
        if(goodInfoList.containsKey(type))
        {
           return goodInfoList.get(type);
        }
        return null;
    }

    /**
     * Searches every goods type case-insensitively. Hashtable iteration order is unspecified, so
     * if an id is present under two types, either match may be returned.
     */
    public GoodInfo findGoods(String id)
    {
        if(goodInfoList==null)
        {
            return null;
        }
        for(List<GoodInfo> list:goodInfoList.values())
        {
            for(GoodInfo info:list)
            {
                if(info.getId().equalsIgnoreCase(id))
                {
                    return info;
                }
            }
        }
        return null;
    }

    public void setDataLoadCallback(DataLoadCallback dataLoadCallback) {
        this.dataLoadCallback = dataLoadCallback;
    }

    /**
     * Parser run on each successful reply; type is the task's what value.
     */
    private interface ParseTool
    {
        void ParseData(JSONObject data,int type) throws JSONException;
    }

    /**
     * One queued request: action and params for the POST, parser for the reply, tip shown before
     * sending, and what passed to the parser.
     */
    class LoadTaskConfig
    {
        RequestParams params;
        ParseTool parser;
        HttpAction action;
        String tip;
        int what;
        LoadTaskConfig()
        {
            params = new RequestParams();
        }
    }

    /**
     * Works like getGiftInfoList, rebuilding adsConfigList from the "ad_list" JSON saved by
     * adsParse.
     */
    public List<AdsInfo> getAdsConfigList() {
        String ADJson = Utils.getValue(AppContext.instance(), "ad_list");
        if(!TextUtils.isEmpty(ADJson)){
            adsConfigList = new ArrayList<>();
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(ADJson).getAsJsonArray();
            for (int i=0;i<array.size();i++){
                AdsInfo adsInfo = new Gson().fromJson(array.get(i), AdsInfo.class);
                if(adsInfo!=null)
                {
                    if(adsConfigList==null){
                        adsConfigList = new ArrayList<>();
                    }
                    adsConfigList.add(adsInfo);
                }
                else
                {
                    // As in getGiftInfoList, a null element is logged and skipped, and the loop
                    // continues.
                    threowException();
                    Log.e(TAG, "getAdsConfigList: AdsInfo is null");
                }
            }
        }
        else {
            threowException();
            Log.e(TAG, "getAdsConfigList: ADJson is null");
        }
        return adsConfigList;
    }

    /**
     * Builds and catches a JSONException only to print its stack trace; nothing propagates to the
     * caller.
     */
    private void threowException() {
        try {
            throw new JSONException("广告配置数据加载失败");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onProgressChanged receives the cumulative percentage from mCurpRrogress, which tops out at
     * 99 with eleven tasks.
     */
    public interface DataProgressCallback
    {
        void onProgressChanged(int pro);
        void onLoadTipChanged(String tip);
    }
    /**
     * onDone fires after the last task parses, or at once from LoadAll when a full load has
     * already finished. onError carries a readable message and ends the run.
     */
    public interface DataLoadCallback
    {
        void onDone();
        void onError(String errinfo);
    }
}
