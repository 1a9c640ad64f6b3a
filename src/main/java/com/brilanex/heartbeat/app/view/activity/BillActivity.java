/*
 * Shows the user's bill records and lets them clear the records. loadDataOnVisible posts BillFind,
 * rebuilds mListItems from the "list" array and redraws the adapter that shares the list. The
 * "清空记录" (clear records) title button posts BillClear and empties the list only after the server
 * succeeds. initView shows the user's total coins, read from the main user in SystemConfig.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.BillRerocdAdpter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.TradieRerocd;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.sql.Timestamp;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mPullListView;
	private BillRerocdAdpter mAdapter;
	/**
	 * Replaced in initControl before the adapter is built, so the adapter and the response
	 * handlers work on that same new list.
	 */
	private LinkedList<TradieRerocd> mListItems = new LinkedList<TradieRerocd>();
	private TextView txt_today_income;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bill);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initControl() {
		txt_back.setVisibility(View.VISIBLE);
		img_right.setVisibility(View.GONE);
		txt_right = (TextView)findViewById(R.id.txt_right);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText("清空记录");
		txt_title.setText(getString(R.string.bill_list));
		txt_today_income = (TextView) findViewById(R.id.tv_income);
		mPullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListItems = new LinkedList<TradieRerocd>();
		mAdapter = new BillRerocdAdpter(context, mListItems);
		mPullListView.setAdapter(mAdapter);
	}

	@Override
	protected void initView() {
		// Formats the main user's total coins with the format_wealth string; it reads the local
		// value and does not call the server.
		txt_today_income.setText(String.format(getString(R.string.format_wealth), SystemConfig.getMainUser().getTotalCoin()));
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		txt_back.setOnClickListener(this);
		txt_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.txt_right:
			// The right title button was set up as "clear records" in initControl, so this posts
			// BillClear.
			clearData();
			break;
		}
	}

	@Override
	protected void loadDataOnVisible() {
		// Called when the screen becomes visible; each call reloads the whole record list from the
		// server.
		RequestParams params = new RequestParams();
		getLoadingDialog().show();
		netClient.post(HttpAction.BillFind, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
						Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
						// Clearing before parsing means repeat visits replace the records instead
						// of adding duplicates.
						mListItems.clear();
						try {
							JSONArray dataList = data.getJSONArray("list");
							int len = dataList.length();
							for (int i = 0; i < len; i++) {
								// Each array element is parsed on its own; an element that Gson
								// turns into null is skipped.
								TradieRerocd one = gson.fromJson(dataList.getString(i), TradieRerocd.class);
								if(one != null) mListItems.add(one);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mAdapter.notifyDataSetChanged();
						getLoadingDialog().dismiss();
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						getLoadingDialog().dismiss();
						Utils.showShortToast(getBaseContext(), "提示：" + info);
					}

				});
	}

	private void clearData() {
		RequestParams params = new RequestParams();
		getLoadingDialog().show();
		netClient.post(HttpAction.BillClear, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
						// The local list is emptied only after the server confirms; on failure the
						// records stay and the server's message is shown.
						mListItems.clear();
						mAdapter.notifyDataSetChanged();
						getLoadingDialog().dismiss();
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						getLoadingDialog().dismiss();
						Utils.showShortToast(getBaseContext(), "提示：" + info);
					}

				});
	}
}
