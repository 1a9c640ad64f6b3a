/*
 * Shows a single appointment, passed in the "orderData" extra, in a pull-to-refresh list and lets
 * the user respond to it. initData builds a one-item list from the extra and initControl hands
 * mListItems to AppointAdapter. Users who still need identity verification are sent to
 * VerifyActivity; for everyone else a tap posts AppointRespond with the order id from the tapped
 * view's tag. On success the item is marked responded and the row is redrawn.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.AppointAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.AppointInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.dialog.JumpActivityDialog;

import java.util.LinkedList;

import org.json.JSONObject;

public class AppointContentActivity extends BaseActivity {
	// 上拉刷新数据列表
	private PullToRefreshListView pullListView;
	private AppointAdapter mAdapter;
	/**
	 * Holds only the appointment from the intent, so the list never has more than one item.
	 */
	private LinkedList<AppointInfo> mListItems;
	private String orderId;

	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_welcome);
		super.onCreate(savedInstanceState);
	}

	protected void initControl() {
		// 下拉刷新列表控件
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mAdapter = new AppointAdapter(context, mListItems);
		pullListView.setAdapter(mAdapter);
	}

	protected void initView() {
	}

	protected void initData() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		// The full appointment arrives as a serialized object, so it is shown without fetching it
		// from the server.
		AppointInfo item = (AppointInfo) intent.getSerializableExtra("orderData");
		mListItems = new LinkedList<AppointInfo>();
		mListItems.add(item);
	}

	/**
	 * The respond button works as on the appointment list: users who still need identity
	 * verification are sent to VerifyActivity, others respond to the appointment in its tag.
	 */
	protected void setListener() {
		mAdapter.setOnRespondClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SystemConfig.getMainUser().isNeedIden()) {
					JumpActivityDialog dialog = new JumpActivityDialog(context,
							getString(R.string.verify_jump), null,
							VerifyActivity.class);
					dialog.setSubTitle(getString(R.string.verify_jump_sub));
					dialog.show();
					return;
				}
				RequestParams params = new RequestParams();
				params.put("orderId", (String) v.getTag());
				netClient.post(HttpAction.AppointRespond, params,
						new HttpResponseCallback() {
							@Override
							public void onResponseSuccess(JSONObject data) {
								// The list holds a single appointment, so the first item is the
								// one just responded to; "Y" marks it answered.
								mListItems.getFirst().setIsResponse("Y");
								mAdapter.notifyDataSetChanged();
							}

							@Override
							public void onResponseFailure(String errorCode, String info) {
								Utils.showShortToast(getBaseContext(), "提示：" + info);
							}
						});
			}
		});
	}

	@Override
	protected void loadDataOnVisible() {
	}

	/**
	 * Posts UpataBaseInfo with no parameters behind a loading dialog; on failure it closes the
	 * dialog and shows the server's message.
	 */
	private void LoadData() {
		RequestParams params = new RequestParams();

		getLoadingDialog().show();

		netClient.post(HttpAction.UpataBaseInfo, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						getLoadingDialog().dismiss();
						Utils.showShortToast(getBaseContext(), "提示：" + info);
					}

					@Override
					public void onTimeOut() {
						super.onTimeOut();
					}

				});
	}

}
