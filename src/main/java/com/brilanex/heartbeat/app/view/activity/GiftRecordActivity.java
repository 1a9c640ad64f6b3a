/*
 * Lists the current user's gift records in a pull-to-refresh list. Whenever loadDataOnVisible is
 * invoked, loadData clears the list, shows a loading tip and posts GiftRecordGetAll with the main
 * user's id. On success, each element of the reply's "list" array is parsed by Gson into a
 * GiftSendRecord. Failure and timeout leave the list empty and only change the tip text. All three
 * callback paths end the refresh animation. Tapping a row opens the sender's profile, and the
 * right header text opens the settings screen.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.GiftRecordAdpter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.GiftSendRecord;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.sql.Timestamp;
import java.util.LinkedList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftRecordActivity extends BaseActivity implements View.OnClickListener {
    private LinkedList<GiftSendRecord> mListItems = new LinkedList<GiftSendRecord>();
    private PullToRefreshListView mPullListView;
    private GiftRecordAdpter mAdapter;
    private TextView txt_NoConent, txt_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list_pull);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setText(getString(R.string.gift_record_title));
        txt_right = (TextView) findViewById(R.id.txt_right);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText(R.string.clear_records);
        txt_NoConent = (TextView) findViewById(R.id.tv_nocontent);
        mPullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // 初始化
        mAdapter = new GiftRecordAdpter(context, mListItems);
        mPullListView.setAdapter(mAdapter);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadDataOnVisible() {
        // Every call reloads from scratch, because loadData clears the list before posting.
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("userId",
                SystemConfig.getMainUser().getUserId());
        // Old rows are dropped before the request, and notifying at once keeps the adapter from
        // showing them while the reply is pending.
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        txt_NoConent.setVisibility(View.VISIBLE);
        txt_NoConent.setText(R.string.tip_load_refresh);
        netClient.post(HttpAction.GiftRecordGetAll, params,
                new HttpResponseCallback() {

                    @Override
                    public void onResponseSuccess(JSONObject json) {
                        // The Timestamp adapter and date format let Gson read the date fields of
                        // each record.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Timestamp.class,
                                        new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                                .create();

                        try {
                            JSONArray array = json.getJSONArray("list");
                            int nLen = array.length();
                            // Each array element is turned back into a string and parsed alone; if
                            // a JSONException is thrown, the records added before it stay in the
                            // list.
                            for (int index = 0; index < nLen; index++) {
                                GiftSendRecord data = gson.fromJson(array.getString(index), GiftSendRecord.class);
                                mListItems.add(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mAdapter.notifyDataSetChanged();
                        // The tip is hidden on success even when the list came back empty.
                        txt_NoConent.setVisibility(View.GONE);
                        mPullListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponseFailure(String result, String message) {
                        Utils.showShortToast(getBaseContext(), "提示：" + message);
                        // The tip stays visible, now with the error text, over the empty list.
                        txt_NoConent.setText(R.string.tip_load_err);
                        mAdapter.notifyDataSetChanged();
                        mPullListView.onRefreshComplete();
                    }

                    @Override
                    public void onTimeOut() {
                        // A timeout ends the refresh and shows the timeout text, leaving the list
                        // empty.
                        mPullListView.onRefreshComplete();
                        mAdapter.notifyDataSetChanged();
                        txt_NoConent.setText(R.string.tip_load_time_out);
                    }
                });
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        img_right.setOnClickListener(this);
        txt_right.setOnClickListener(this);

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header takes position 0, so row n maps to index n - 1; the
                // tap then opens the profile of the user who sent the gift.
                GiftSendRecord record = mListItems.get(position - 1);
                Utils.start_Activity(context, UserInfoActivity.class, new BasicNameValuePair("userId", record.getSendUserBaseInfo().getUserId()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            case R.id.txt_right:
                Utils.start_Activity(context,
                        SettingActivity.class);
                break;
        }
    }

}
