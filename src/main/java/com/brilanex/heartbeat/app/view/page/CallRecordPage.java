/*
 * Shows the call-record list fetched from the server with pull-to-refresh and lets the user clear
 * all records remotely. The fragment builds its view once and keeps it in layout, handing the same
 * view back on later onCreateView calls until onDestroyView drops it. loadData posts CallRecordGet
 * and rebuilds mListItems from the "recordList" array, and CallRecordAdapter renders that same
 * list. clearAllCall posts CallRecordClear and empties the list on success. Tapping a row opens
 * UserInfoActivity for that record's user.
 */
package com.brilanex.heartbeat.app.view.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.CallRecordAdapter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.CallRecordInfo;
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

public class CallRecordPage extends Fragment {
    private PullToRefreshListView mPullListView;
    private CallRecordAdapter mAdapter;
    /**
     * Shared with CallRecordAdapter; it is cleared and refilled in place so the adapter keeps
     * seeing the same instance.
     */
    private LinkedList<CallRecordInfo> mListItems;
    private TextView txt_NoConent;
    private Activity ctx;
    protected NetClient netClient;
    private View layout;

    public CallRecordPage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The first call builds everything; once onDestroyView sets layout to null, the next call
    	// builds again with a fresh list, adapter and NetClient.
    	if(layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.view_listview_pull, null);
            netClient = new NetClient(ctx);
            txt_NoConent = (TextView) layout.findViewById(R.id.tv_nocontent);
            mPullListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
    
            mListItems = new LinkedList<CallRecordInfo>();
            mAdapter = new CallRecordAdapter(ctx, mListItems);
            mPullListView.setAdapter(mAdapter);
    
            initDatas();
            initViews();
            setOnListener();
        } else {
            // A reused view may still sit in its old container, and Android will not add a view
            // that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Clearing ctx and layout makes the next onCreateView rebuild the whole view instead of
        // reusing it.
        ctx = null;
        layout = null;
        netClient.cancelAllRequests();
        mListItems.clear();
        super.onDestroyView();
    }

    private void initDatas() {
        mListItems.clear();
        loadData();
    }

    protected void initViews() {
        if (mListItems.size() > 0) {
            txt_NoConent.setVisibility(View.GONE);
        } else {
            txt_NoConent.setVisibility(View.VISIBLE);
        }
    }

    private void setOnListener() {

        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Both pull directions reload the whole list; this page has no paging.
                        loadData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    	loadData();
                    }
                });

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                   // The position is one past the index in mListItems, hence the minus one; the
                   // user id comes from the record's nested UserBaseInfo.
                   CallRecordInfo info = mListItems.get(position - 1);
                    Utils.start_Activity(getActivity(), UserInfoActivity.class,new BasicNameValuePair("userId",info.getUserBaseInfo().getUserId()));
                }
        });
    }
    private void loadData() {
        RequestParams params = new RequestParams();
        // The loading hint is shown on every load, even with rows listed; a successful response
        // hides it again if any record arrived.
        txt_NoConent.setVisibility(View.VISIBLE);
        txt_NoConent.setText(R.string.tip_load_refresh);
        netClient.post(HttpAction.CallRecordGet,params, new HttpResponseCallback() {
        	@Override
			public void onResponseSuccess(JSONObject data) {
				// Each success replaces the list wholesale; records parsed before a JSONException
				// stay, and the rest of the array is dropped.
				mListItems.clear();
				Gson gson=new GsonBuilder()
	                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
	                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
	                .create();
				try {
					JSONArray records=data.getJSONArray("recordList");
					for (int i = 0, len=records.length(); i < len; i++) {
						CallRecordInfo record=gson.fromJson(records.getString(i), CallRecordInfo.class);
	    				mListItems.add(record);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
                // An empty result switches the hint to no_content; a non-empty one hides it after
                // the adapter is notified.
                if (mListItems.size() == 0) {
                	txt_NoConent.setVisibility(View.VISIBLE);
                	txt_NoConent.setText(R.string.no_content);
                }
                mAdapter.notifyDataSetChanged();
                if (mListItems.size() > 0) {
                    txt_NoConent.setVisibility(View.GONE);
                }
                mPullListView.onRefreshComplete();
            }
        	
        	@Override
			public void onResponseFailure(String errorCode, String info) {
        		if(mListItems.size()>0){
                	txt_NoConent.setText(R.string.tip_load_err);
				}else{
					Utils.showShortToast(ctx,"提示："+info);
				}
        		mAdapter.notifyDataSetChanged();
        		mPullListView.onRefreshComplete();
			}

			@Override
			public void onTimeOut() {
				// A timeout ends the pull indicator and sets the time-out text but leaves the list
				// as it was.
				mPullListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
            	txt_NoConent.setText(R.string.tip_load_time_out);
			}
        });
    }
    /**
     * Uses ctx and netClient, which exist only between onCreateView and onDestroyView, so it must
     * be called while the view exists.
     */
    public void clearAllCall(){
    	RequestParams params = new RequestParams();
    	// The toast reuses the loading text while the clear request is pending.
    	Toast.makeText(ctx, this.getString(R.string.tip_load_refresh), Toast.LENGTH_SHORT).show();
        netClient.post(HttpAction.CallRecordClear,params, new HttpResponseCallback() {
        	@Override
			public void onResponseSuccess(JSONObject data) {
				// Local records are dropped only after the server reports success for the clear.
				mListItems.clear();
                mAdapter.notifyDataSetChanged();
                txt_NoConent.setVisibility(View.VISIBLE);
                txt_NoConent.setText(R.string.no_content);
                mPullListView.onRefreshComplete();
            }
        	
        	@Override
			public void onResponseFailure(String errorCode, String info) {
        		if(mListItems.size()>0){
                	txt_NoConent.setText(R.string.tip_load_err);
				}else{
					Utils.showShortToast(ctx,"提示："+info);
				}
        		mAdapter.notifyDataSetChanged();
        		mPullListView.onRefreshComplete();
			}

			@Override
			public void onTimeOut() {
				mPullListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				// On timeout the list is kept and only an error toast is shown.
				Toast.makeText(ctx, CallRecordPage.this.getString(R.string.tip_load_err), Toast.LENGTH_SHORT).show();
			}
        });
    }
}
