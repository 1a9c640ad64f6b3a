/*
 * Shows one ranking list, chosen by a rank class and a time range, and caches each fetched list
 * under a key built from both. initView fills the list from the cache if an entry exists, and
 * initData then calls UpdateRankDate. UpdateRankDate either shows the cached rows again or clears
 * the list and calls pullData, which posts RANK_TYPE and RANGE and parses the "list" array into
 * RankInfo rows. setRankClass switches category and either reloads at once or sets isNeedLoad so
 * that onPageSelect reloads later. Nothing loads until initView has set isInitDone.
 */
package com.brilanex.heartbeat.app.view.page;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.Cache.DataCache;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.RankItemAdpter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.RankInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.widght.PullToRefresh.PullToRefreshListener;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankPage extends BaseFragment implements PullToRefreshListener {

    /**
     * Rank class values are sent as RANK_TYPE and multiplied by 100 in getTypeKey.
     */
    public static final int RANK_CALSS_GET = 0;
    public static final int RANK_CALSS_COST = 1;
    public static final int RANK_CALSS_SHOUHU =  2;
    public static final int RANK_CALSS_INVITE =  3;

    /**
     * Time range values come from the "RANGE" argument and are sent back under the same name.
     */
    public static final int RANK_TIME_DAY = 0;
    public static final int RANK_TIME_WEEK = 1;
    public static final int RANK_TIME_MONTH = 2;
    public static final int RANK_TIME_TOTAL = 3;


    /**
     * True while a pullData request is outstanding, so setRankClass knows there is a request to
     * cancel.
     */
    private boolean isOnRead;
    private TextView txt_NoConent;


    private ListView mListView;
    private RankItemAdpter mAdpter;
    private LinkedList<RankInfo> mList;

    private int rankClass;
    private int rankTimeLong;
    protected NetClient netClient;

    /**
     * isInitDone gates every load on the views existing; isNeedLoad records a class change whose
     * load was put off until onPageSelect.
     */
    private boolean isInitDone;
    private boolean isNeedLoad;

    private Bundle arg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arg = getArguments();
    }

    @Override
    public View initView() {
        Log.w(TAG, "RankPage.initView");
        netClient = new NetClient(mContext);
        // arg is set in onCreate, so onCreate must run before initView; a missing "RANGE" key
        // gives 0, which is RANK_TIME_DAY.
        rankTimeLong = arg.getInt("RANGE");
        mRootView =	getLayoutInflater().inflate(R.layout.view_rank, null);

        mListView = (ListView) mRootView.findViewById(R.id.list_view);
        mList = new LinkedList<>();
        // Filling the list from the cache first lets a recreated page show earlier results before
        // any request.
        if (DataCache.getSP().map.containsKey(getTypeKey())){
            Log.w("Rank", "初始化读取已存在的数据 rankClass: " + rankClass + "   rankTimeLong: " + rankTimeLong );
            mList.addAll(DataCache.getSP().map.get(getTypeKey()));
        }
        // The adapter keeps this same mList, so later clear/addAll calls followed by
        // notifyDataSetChanged update the view.
        mAdpter = new RankItemAdpter(mContext, mList, rankClass);
        mListView.setAdapter(mAdpter);

        txt_NoConent = (TextView) mRootView.findViewById(R.id.tv_nocontent);
        setOnListener();
        isInitDone = true;
        return mRootView;
    }

    @Override
    public void initData() {
        UpdateRankDate();
    }


    @Override
    public void onDestroy() {
        Log.w(TAG, "RankPage.onDestroy");
        super.onDestroy();
    }

    // 唯一key判定
    public Integer getTypeKey(){
        // Combines class and range into one cache key, e.g. RANK_CALSS_COST (1) with
        // RANK_TIME_MONTH (2) gives 102; keys stay distinct while the range is below 100.
        return rankClass * 100 + rankTimeLong;
    }

    public static RankPage newInstance(Bundle args){
        RankPage fragment = new RankPage();
        fragment.setArguments(args);
        return fragment;
    }

    private void setOnListener(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (rankClass) {
                    case RANK_CALSS_GET:
                        break;
                    case RANK_CALSS_COST:
                        break;
                }
            }
        });
    }

    @Override
    public void PullToRefresh() {
        Toast.makeText(mContext, "我在处理数据啦", Toast.LENGTH_LONG).show();
    }

    private void pullData(){
        Log.w("Rank", "从服务器拉取数据 rankClass: " + rankClass + "   rankTimeLong: " + rankTimeLong );
        RequestParams params = new RequestParams();
        params.put("RANK_TYPE", rankClass);
        params.put("RANGE", rankTimeLong);
        // The tip stays visible as a loading message until a response replaces or hides it.
        txt_NoConent.setVisibility(View.VISIBLE);
        txt_NoConent.setText(R.string.tip_load_refresh);
        isOnRead = true;
        netClient.post(HttpAction.RankList, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                isOnRead = false;
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

                List<RankInfo> newList = new ArrayList<>();
                try {
                    // If parsing throws part way, newList keeps the rows read so far, and those
                    // rows still replace the list and the cache entry.
                    JSONArray list = data.getJSONArray("list");
                    int len = list.length();
                    for (int i = 0; i < len; i++) {
                        RankInfo info = gson.fromJson(list.getString(i), RankInfo.class);
                        if (info.getUserId().equalsIgnoreCase(SystemConfig.getMainUser().getUserId())){
                            newList.add(info);
                        }else{
                            newList.add(info);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // The list is updated in place because the adapter holds the same reference.
                mList.clear();
                mList.addAll(newList);
                mAdpter.notifyDataSetChanged();

                if (newList.size() > 0){
                    txt_NoConent.setVisibility(View.GONE);
                }else{
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.no_content);
                }
                isFirstLoadDone = true;
                // The cache entry is newList, not mList, so a later clear of mList leaves the
                // cached rows intact.
                DataCache.getSP().map.put(getTypeKey(), newList);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                isOnRead = false;
                // The tip was already made visible in pullData, so only its text changes here.
                txt_NoConent.setText(R.string.tip_load_err);
                Utils.showShortToast(mContext, "提示：" + info);
            }

            @Override
            public void onTimeOut(){
                isOnRead = false;

                txt_NoConent.setText(R.string.tip_load_time_out);
            }

        });
    }

    public void setRankClass(int newClass,boolean isImmLoad){
        // Re-selecting the current class does nothing and starts no reload.
        if (rankClass == newClass){
            return;
        }
        rankClass = newClass;
        // The adapter is null before initView, and initView then receives rankClass in its
        // constructor.
        if (mAdpter != null)
            mAdpter.setRankClass(newClass);

        // A fetch for the old class is in flight, so netClient.cancelAllRequestsOnly is called
        // before the new class is loaded.
        if (isOnRead)
            netClient.cancelAllRequestsOnly();

        if (isImmLoad){
            isNeedLoad = false;
            UpdateRankDate();
        }else
            isNeedLoad = true;
    }


    /**
     * A cache hit is shown without a request, and a miss fetches. Both wait until initView has set
     * isInitDone, because the list, adapter and tip view are created there.
     */
    private void UpdateRankDate(){
        // A cache hit redraws from the stored rows with no network request; an empty stored list
        // shows the no-content tip.
        if (isInitDone && DataCache.getSP().map.containsKey(getTypeKey())){
            Log.w("Rank", "读取已存在的数据 rankClass: " + rankClass + "   rankTimeLong: " + rankTimeLong );
            mList.clear();
            mList.addAll(DataCache.getSP().map.get(getTypeKey()));
            mAdpter.notifyDataSetChanged();

            if (mList.size() > 0){
                txt_NoConent.setVisibility(View.GONE);
            }else{
                txt_NoConent.setVisibility(View.VISIBLE);
                txt_NoConent.setText(R.string.no_content);
            }

        }else {
            // Before initView this branch does nothing, so no request is sent.
            if (isInitDone){
                // Clearing first keeps rows of the previous class from showing while the new fetch
                // runs.
                mList.clear();
                mAdpter.notifyDataSetChanged();
                pullData();
            }
        }
    }

    /**
     * Runs the load that setRankClass put off, and clears the flag so later selections do not
     * reload.
     */
    public void onPageSelect() {
        if (isNeedLoad){
            isNeedLoad = false;
            UpdateRankDate();
        }
    }
}
