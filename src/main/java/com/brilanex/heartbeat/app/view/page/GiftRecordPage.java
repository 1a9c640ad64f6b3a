/*
 * Shows the gift-sending records of one circle post, identified by the friendCircleId argument, in
 * a pull-to-refresh list. Instances are built through newInstance so that onCreate can read the
 * arguments. onCreateView then builds the cached view and wires GiftRecordAdpter to mList.
 * initDatas posts a single GiftRecordGetAll request, and its callback fills mList and switches the
 * empty-state text between loading, no content, error and time-out.
 */
package com.brilanex.heartbeat.app.view.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.GiftRecordAdpter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.GiftSendRecord;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;

import java.sql.Timestamp;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送礼物 Page 页面
 */

public class GiftRecordPage extends Fragment{

    private View layout;
    private Activity ctx;
    private TextView txt_NoConent;
    private PullToRefreshListView mPullListView;
    /**
     * Adapter data; it is filled only by the GiftRecordGetAll callback and emptied in onDestroy.
     */
    private LinkedList<GiftSendRecord> mList =  new LinkedList<>();
    private GiftRecordAdpter mAdapter;

    private Bundle arg;
    private NetClient netClient;

    private String friendCircleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here and used in onCreateView, so the fragment needs arguments set
        // before it is added, as newInstance does; without them arg is null.
        arg = getArguments();
    }

    public static GiftRecordPage newInstance(Bundle args)
    {
        GiftRecordPage fragment = new GiftRecordPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view tree is built and the request sent only on the first call; later calls reuse
        // the cached tree without reloading.
        if (layout == null) {
            ctx = getActivity();
            netClient = new NetClient(ctx);
            friendCircleId = arg.getString("friendCircleId");
            layout = ctx.getLayoutInflater().inflate(R.layout.view_listview_pull, null);
            txt_NoConent = (TextView) layout.findViewById(R.id.tv_nocontent);
            mPullListView= (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
            mAdapter = new GiftRecordAdpter(ctx,mList);
            mPullListView.setAdapter(mAdapter);
            // initDatas runs before initViews, but the request is asynchronous, so on a fresh
            // fragment initViews still sees an empty list and leaves the loading text visible.
            initDatas();
            initViews();
            setOnListener();
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);// 因为共用一个Fragment视图所以当前的视图可能已经被加载到Activity中所以必须先清除后再加入Activity
            }
        }

        return layout;
    }

    @Override
    public void onDestroy() {
        layout = null;
        ctx = null;
        // Outstanding requests are cancelled on the client before its reference is dropped,
        // together with the view and adapter references that the callbacks write to.
        netClient.cancelAllRequests();
        netClient = null;
        mAdapter = null;
        mList.clear();
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    private void  initDatas(){

        RequestParams params = new RequestParams();
        params.put("friendCircleId", friendCircleId);

        txt_NoConent.setVisibility(View.VISIBLE);
        txt_NoConent.setText(R.string.tip_onloading);

        netClient.post(HttpAction.GiftRecordGetAll, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                try {
                    // The reply's list array holds one object per record, and each element's JSON
                    // text goes through Gson. If list is missing, the JSONException is caught and
                    // mList stays as it was, so a first load then shows no_content.
                    JSONArray array = data.getJSONArray("list");
                    int len = array.length();
                    for (int i =0;i < len; i++) {
                        GiftSendRecord info = gson.fromJson(array.getString(i), GiftSendRecord.class);
                        mList.add(info);
                    }
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
                // With zero records the text stays visible and changes from loading to no_content;
                // with one or more records it is hidden.
                if ( mList.size() == 0) {
                    txt_NoConent.setText(R.string.no_content);
                }
                else {
                    txt_NoConent.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {

                // A failure replaces the text only when nothing is listed yet; with records
                // already shown, the server's message is toasted and the list stays.
                if (mList.size() == 0) {
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.tip_load_err);
                }
                else
                {
                    Utils.showShortToast(ctx, "提示：" + info);
                }
            }

            @Override
            public void onTimeOut() {
                // A time-out changes only the text; its visibility stays as initDatas set it,
                // visible.
                txt_NoConent.setText(R.string.tip_load_time_out);
            }
        });
    }

    /**
     * 初始化视图
     */
    protected void initViews() {
        boolean bShow = false;
        if (mList.size() > 0) {
            bShow = true;
        }
        // The text is hidden when mList has records and shown otherwise.
        txt_NoConent.setVisibility(bShow ? View.GONE : View.VISIBLE);
    }

    private void  setOnListener(){

    }

}
