/*
 * Shows a paged list of withdrawal records, posted to HttpAction.CashRecordRead with pageNum and
 * pageSize. loadNew fetches page 1, replaces the list and resets curPage to 1. loadMost fetches
 * curPage+1, appends it, and advances curPage only when that page is non-empty. Pulling down or
 * the screen becoming visible calls loadNew, and pulling up calls loadMost. zetEmptyTip and the
 * failure and timeout handlers share txt_NoConent to show the empty, error or timeout message.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.CashRecordAdpter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.CashRecordInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.sql.Timestamp;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:提现记录
 */
public class CashRecordActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView mPullListView;
    private CashRecordAdpter mAdapter;
    private TextView txt_NoConent;

    /**
     * Shared with CashRecordAdpter. It is replaced in initControl before the adapter is built, and
     * after that it is only edited in place.
     */
    private LinkedList<CashRecordInfo> mListItems = new LinkedList<CashRecordInfo>();
    private int pageSize = 10;
    /**
     * The last page loaded successfully. For example, at curPage 2, loadMost asks for page 3. If
     * page 3 returns records, curPage becomes 3. If it returns none, curPage stays 2, so the next
     * pull asks for page 3 again.
     */
    private int curPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cash_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        txt_back.setVisibility(View.VISIBLE);

        txt_title.setText(getString(R.string.cash_record_title));

        // This new instance is the one passed to the adapter on the next lines, so the adapter and
        // the callbacks use the same list.
        mListItems = new LinkedList<CashRecordInfo>();

        mPullListView = findViewById(R.id.pull_refresh_list);
        mAdapter = new CashRecordAdpter(context, mListItems);
        mPullListView.setAdapter(mAdapter);
        txt_NoConent = findViewById(R.id.tv_nocontent);

    }


    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        img_right.setOnClickListener(this);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNew();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMost();
            }

        });
    }

    @Override
    protected void loadDataOnVisible() {
        // Each time the screen becomes visible, it reloads from page 1.
        loadNew();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            default:
                break;
        }
    }

    /**
     * 加载更多
     */

    private void loadMost() {
        RequestParams params = new RequestParams();
        // Asks for the page after the last one loaded, with the same page size.
        params.put("pageNum", curPage + 1);
        params.put("pageSize", pageSize);
        netClient.post(HttpAction.CashRecordRead, params, new HttpResponseCallback() {

            @Override
            public void onResponseSuccess(JSONObject data) {
                LinkedList<CashRecordInfo> newList = readCashRecordsFromJson(data);
                mListItems.addAll(newList);

                mAdapter.notifyDataSetChanged();
                mPullListView.onRefreshComplete();
                zetEmptyTip();

                // An empty page leaves curPage unchanged and only shows a toast.
                if (newList.size() == 0) {
                    Utils.showShortToast(context, "暂时没有新的数据");
                } else {
                    curPage++;
                }


            }

            @Override
            public void onResponseFailure(String errorCode, String info) {

                // With nothing shown, the error goes into the empty-state text. Otherwise a toast
                // keeps the existing records visible.
                if (mListItems.size() == 0) {
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.tip_load_err);
                } else {
                    Utils.showShortToast(context, "提示：" + info);
                }
                mPullListView.onRefreshComplete();
            }

            @Override
            public void onTimeOut() {
                // A timeout always shows the timeout text, even when records are already listed.
                mPullListView.onRefreshComplete();
                txt_NoConent.setVisibility(View.VISIBLE);
                txt_NoConent.setText(R.string.tip_load_time_out);

            }
        });
    }


    /**
     * 加载最新
     */
    private void loadNew() {

        RequestParams params = new RequestParams();
        params.put("pageNum", 1);
        params.put("pageSize", pageSize);
        netClient.post(HttpAction.CashRecordRead, params, new HttpResponseCallback() {

            @Override
            public void onResponseSuccess(JSONObject data) {
                LinkedList<CashRecordInfo> newList = readCashRecordsFromJson(data);

                // After the clear, inserting at index 0 simply fills the list in server order.
                // curPage is reset so that loadMost continues from page 2.
                mListItems.clear();
                mListItems.addAll(0, newList);
                curPage = 1;

                mAdapter.notifyDataSetChanged();
                mPullListView.onRefreshComplete();
                zetEmptyTip();
                if (newList.size() == 0) {
                    Utils.showShortToast(context, "暂时没有新的数据");
                }
            }


            @Override
            public void onResponseFailure(String errorCode, String info) {
                if (mListItems.size() == 0) {
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.tip_load_err);
                } else {
                    Utils.showShortToast(context, "提示：" + info);
                }
                mPullListView.onRefreshComplete();

            }

            @Override
            public void onTimeOut() {
                mPullListView.onRefreshComplete();
                txt_NoConent.setVisibility(View.VISIBLE);
                txt_NoConent.setText(R.string.tip_load_time_out);

            }
        });

    }

    /**
     * Reads the "list" array and parses each element with Gson, using the Timestamp adapter and
     * date format. A JSON error stops parsing and returns the records parsed so far, which may be
     * none. Callers treat that the same as a page with no new data.
     */
    private LinkedList<CashRecordInfo> readCashRecordsFromJson(JSONObject data) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        LinkedList<CashRecordInfo> newList = new LinkedList<>();
        try {
            JSONArray recordList = data.getJSONArray("list");
            int len = recordList.length();
            for (int i = 0; i < len; ++i) {
                CashRecordInfo record = gson.fromJson(recordList.get(i).toString(), CashRecordInfo.class);
                newList.add(record);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return newList;
    }

    /**
     * 设置空提示信息
     */
    private void zetEmptyTip() {
        // Hides the message when records exist. Otherwise it shows the "no content" text.
        if (mListItems != null && mListItems.size() != 0) {
            txt_NoConent.setVisibility(View.GONE);
        } else {
            txt_NoConent.setVisibility(View.VISIBLE);
            txt_NoConent.setText(R.string.no_content);
        }

    }


}
