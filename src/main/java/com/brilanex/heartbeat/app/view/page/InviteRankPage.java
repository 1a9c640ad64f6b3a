/*
 * Shows one tab of the invitation ranking in a plain ListView, with the tab chosen by the
 * InviteSort argument as FOR_AWARD, FOR_USER_NUM or FOR_ME. initView inflates the layout, binds
 * InviteRecordAdpter to mListItems with the same sort type, and attaches the click listener.
 * initData posts an InvitedRank request with rankType set to that value and fills the list from
 * the reply. Rows open a user's profile only on the FOR_ME tab.
 */
package com.brilanex.heartbeat.app.view.page;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.InviteRecordAdpter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.InviteInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.view.activity.UserInfoActivity;

import java.sql.Timestamp;
import java.util.LinkedList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友排行/我的邀请 Page 页面
 */

public class InviteRankPage extends BaseFragment {

    private LinkedList<InviteInfo> mListItems;
    private InviteRecordAdpter mAdapter;
    private TextView txt_NoConent;
    private Bundle arg;
    private ListView mPullListView;
    /**
     * Tab value from the InviteSort argument; it is sent as rankType, passed to the adapter, and
     * decides whether rows react to clicks.
     */
    private int sortType;
    // Tab 方式
    public static final int FOR_AWARD = 0;
    public static final int FOR_USER_NUM = 1;
    public static final int FOR_ME = 2;

    protected NetClient netClient;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are read here because initView needs them, so instances should be built
        // through newInstance.
        arg = getArguments();
    }

    @Override
    public View initView() {

        sortType = arg.getInt("InviteSort");
        netClient = new NetClient(mContext);
        mRootView = getLayoutInflater().inflate(R.layout.view_listview, null);
        txt_NoConent = (TextView) mRootView.findViewById(R.id.tv_nocontent);
        mPullListView = (ListView) mRootView.findViewById(R.id.list_view);
        mListItems = new LinkedList<>();
        mAdapter = new InviteRecordAdpter(mContext, mListItems,sortType);
        mPullListView.setAdapter(mAdapter);
        // mListItems has just been created empty, so at this point this branch always shows the
        // empty-state text.
        if (mListItems.size() > 0) {
            txt_NoConent.setVisibility(View.GONE);
        } else {
            txt_NoConent.setVisibility(View.VISIBLE);
        }
        setOnListener();
        return mRootView;
    }

    @Override
    public void initData() {

        RequestParams params = new RequestParams();
        // rankType carries the tab value directly, for example 2 for FOR_ME.
        params.put("rankType", sortType);

        txt_NoConent.setVisibility(View.VISIBLE);
        txt_NoConent.setText(R.string.tip_load_refresh);

        netClient.post(HttpAction.InvitedRank, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {

                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                try {
                    // Each element of list is turned back into JSON text, mapped to InviteInfo by
                    // Gson and appended to mListItems; a JSONException keeps the entries added so
                    // far.
                    JSONArray list = data.getJSONArray("list");
                    int len = list.length();
                    for (int i = 0; i < len; i++) {
                        InviteInfo info = gson.fromJson(list.getString(i), InviteInfo.class);
                        mListItems.add( info);
                    }
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();

                if (mListItems.size() > 0) {
                    txt_NoConent.setVisibility(View.GONE);
                } else {
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.no_content);
                }
                // Set only after a successful reply; failure and time-out leave isFirstLoadDone
                // unchanged.
                isFirstLoadDone  = true;
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                // A failure sets the error text without changing visibility, which initData
                // already made visible, and also toasts the server message.
                txt_NoConent.setText(R.string.tip_load_err);
                Utils.showShortToast(mContext, "提示：" + info);
            }

            @Override
            public void onTimeOut() {
                txt_NoConent.setText(R.string.tip_load_time_out);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public static InviteRankPage newInstance(Bundle args)
    {
        InviteRankPage fragment = new InviteRankPage();
        fragment.setArguments(args);
        return fragment;
    }

    private void setOnListener()
    {
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the FOR_ME tab responds to clicks; rows on the two ranking tabs do nothing.
                if ( sortType==FOR_ME) {

                    // This is a plain ListView with no header row, so position is the index in
                    // mListItems directly, unlike the pull-to-refresh friend list, which subtracts
                    // one.
                    InviteInfo info = mListItems.get(position);
                    Utils.start_Activity(getActivity(), UserInfoActivity.class, new BasicNameValuePair("userId", info.getUserId()));
                }
            }
        });

    }

}
