/*
 * Shows a paged list of users fetched from the server with pull-to-refresh, where pulling down
 * reloads the first page and pulling up appends the next one. Both pull directions and initData go
 * through loadInfo, which posts FindBoy with pageNum and pageSize, parses the "list" array into
 * BoyUserInfo with Gson, and updates the shared mListItems that BoyAdapter renders. pageIndex and
 * isOnLoad are state shared between a request and its callbacks. Tapping a row opens ChatActivity
 * for that user. The sortType read from the fragment arguments decides whether the request asks
 * for nearby users.
 */
package com.brilanex.heartbeat.app.view.page;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.BoyAdapter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.BoyUserInfo;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.view.activity.ChatActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoyListPage extends BaseFragment implements View.OnClickListener{
    protected String TAG = getClass().getSimpleName();
    private PullToRefreshListView mPullListView;
    private BoyAdapter mAdapter;
    /**
     * Backing list shared with BoyAdapter; it must be changed in place and followed by
     * notifyDataSetChanged, since initView hands this exact instance to the adapter.
     */
    private LinkedList<BoyUserInfo> mListItems = new LinkedList<BoyUserInfo>();
    private TextView txt_NoConent;
    /**
     * Set when a request is sent and cleared by whichever of its three callbacks runs.
     */
    private boolean isOnLoad;
    NetClient netClient;
    /**
     * Holds the int read from the "RoomSort" argument; only FOR_NEAR changes the request.
     */
    private int sortType;
    private int pageIndex=0;//分页页卷号,也是保存offest数据的

    public static final int FOR_AITALITY = 0;
    // 附近的人
    public static final int FOR_NEAR = 1;

    private Bundle arg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for initView, which reads "RoomSort" from it; with a missing key Bundle.getInt
        // returns 0, the value of FOR_AITALITY.
        arg = this.getArguments();
        netClient = new NetClient(getActivity());
    }

    @Override
    public View initView() {
        sortType = arg.getInt("RoomSort");
        mRootView = getLayoutInflater().inflate(R.layout.view_listview_pull, null);
        txt_NoConent = (TextView) mRootView.findViewById(R.id.tv_nocontent);
        mPullListView = (PullToRefreshListView) mRootView
                .findViewById(R.id.pull_refresh_list);
        // A fresh list replaces the field so that the adapter built next is bound to it.
        mListItems = new LinkedList<BoyUserInfo>();
        mAdapter = new BoyAdapter(mContext, mListItems);
        mPullListView.setAdapter(mAdapter);
        // The list was created just above and is still empty, so this always shows the empty-state
        // text.
        initViews();
        setOnListener();
        return mRootView;
    }


    @Override
    public void initData() {
        loadInfo(true);
    }


    @Override
    public void onDestroy() {
        Log.e(TAG,"onDestroy:"+sortType);
        super.onDestroy();
    }

    /**
     * Callers pass a Bundle carrying an int under "RoomSort", which initView reads back from the
     * arguments set here.
     */
    public static BoyListPage newInstance(Bundle args) {
        BoyListPage fragment = new BoyListPage();
        fragment.setArguments(args);
        return fragment;
    }

    protected void initViews() {
        if (mListItems.size() > 0) {
            txt_NoConent.setVisibility(View.GONE);
        } else {
            txt_NoConent.setVisibility(View.VISIBLE);
        }
    }

    private void setOnListener() {
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadInfo(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadInfo(false);
            }
        });
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The click position is one past the matching index in mListItems, hence the minus
                // one.
                UserBaseInfo info = mListItems.get(position-1);
                FragmentActivity activity = getActivity();
                // The fragment may already be detached when the click arrives, and without an
                // activity no Intent can be built.
                if(activity==null)return;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();  
                intent.setClass(activity, ChatActivity.class);
                // The chat screen receives both the whole user object and its id.
                bundle.putSerializable("userData", info);
                bundle.putString("userId", info.getUserId());
                intent.putExtras(bundle);
                Utils.start_Activity(activity, intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_nocontent:

            break;
        }
    }

    private void loadInfo(final boolean isRresh) {
        RequestParams params = new RequestParams();
        if (sortType == BoyListPage.FOR_NEAR) {
            params.put("findNear", 1);
        }
        // An earlier load still running only has its refresh indicator ended here; this method
        // does not cancel that request.
        if (isOnLoad) {
            mPullListView.onRefreshComplete();
        }
        // A refresh restarts paging: pageIndex 0 makes the request below ask for pageNum 1.
        if (isRresh) {
            pageIndex = 0;
        }
        // Page numbers sent start at 1: after a refresh and one successful load pageIndex is 1, so
        // the next pull-up sends pageNum 2 with pageSize 10.
        params.put("pageNum", pageIndex + 1);
        params.put("pageSize", 10);
        isOnLoad = true;
        // The loading hint appears only while nothing is listed; rows already on screen stay
        // visible.
        if (mListItems.size() == 0) {
            txt_NoConent.setVisibility(View.VISIBLE);
            txt_NoConent.setText(R.string.tip_load_refresh);
        }
        netClient.post(HttpAction.FindBoy, params, new HttpResponseCallback() {

            @Override
            public void onResponseSuccess(JSONObject data) {
                // Timestamp fields go through TimestampTypeAdapter; other Date fields use the
                // pattern with milliseconds and a zone offset.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Timestamp.class,
                                new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                        .create();
                List<BoyUserInfo> newList=new ArrayList<BoyUserInfo>();
                // A JSONException, such as a missing "list" key, leaves newList with the users
                // parsed so far, and the code carries on as if that were the whole page.
                try {
                        JSONArray userList = data
                                .getJSONArray("list");
                        int len = userList.length();

                        for (int i = 0; i < len; i++) {
                            final BoyUserInfo user = gson
                                    .fromJson(userList.get(i).toString(),
                                            BoyUserInfo.class);
                            newList.add(user);
                        }
                 } catch (JSONException ex) {
                        ex.printStackTrace();
                 }
                // A refresh replaces the whole list even when the new page is empty, which leads
                // to the no_content text below.
                if (isRresh) {
                    mListItems.clear();
                    if(newList.size()>0){
                        mListItems.addAll(newList);
                    }
                } else {//加载更多
                    if(newList.size()>0){
                        mListItems.addAll(newList);
                    }else{
                        //已经到底，无数据更新了
                        Utils.showShortToast(mContext,"别拉了，已经到底了");
                    }
                }
                // The adapter is told about the in-place change to mListItems before the indicator
                // ends.
                mAdapter.notifyDataSetChanged();
                mPullListView.onRefreshComplete();
                if (mListItems.size() > 0) {
                    txt_NoConent.setVisibility(View.GONE);
                } else {
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.no_content);
                }
                isOnLoad = false;
                // Advances after every success, so the next pull-up asks for the following page.
                pageIndex++;
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                // Error text shows only when nothing is listed; otherwise the existing rows stay
                // and only the toast reports the failure.
                if(mListItems.size()==0){
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.tip_load_err);
                }else{
                    txt_NoConent.setVisibility(View.GONE);
                }
                Utils.showShortToast(mContext, "提示：" + info);
                mPullListView.onRefreshComplete();
                isOnLoad = false;
            }

            @Override
            public void onTimeOut() {
                // Unlike a failure, a timeout shows no toast; only the empty-state text changes,
                // and only when the list is empty.
                mPullListView.onRefreshComplete();
                if(mListItems.size()==0){
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.tip_load_time_out);
                }else{
                    txt_NoConent.setVisibility(View.GONE);
                }
                isOnLoad = false;
            }
        });
    }

}
