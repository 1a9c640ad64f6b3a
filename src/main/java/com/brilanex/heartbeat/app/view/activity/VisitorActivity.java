/*
 * Lists visitor records for either the signed-in user or another user, fetched from the server
 * into a pull-to-refresh list. The intent's userId decides the mode: when it is empty, the title
 * and adapter take the own-visitors form, and after loading, the unread-visitor count is cleared.
 * Each record in the whoLookMe array is parsed with Gson and appended to mListItems, which the
 * adapter displays. Tapping a row opens that visitor's profile.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.adpter.VisitorRecordAdpter;
import com.brilanex.heartbeat.app.common.TipUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.VisitorRecordInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.sql.Timestamp;
import java.util.LinkedList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 访客记录
 */
public class VisitorActivity extends BaseActivity implements View.OnClickListener {

	private VisitorRecordAdpter mAdapter;
	/**
	 * Backing list shared with the adapter; loadData appends to it, and the item click reads from
	 * it by position.
	 */
	private LinkedList<VisitorRecordInfo> mListItems = new LinkedList<VisitorRecordInfo>();
	private TextView txt_NoConent;
	private PullToRefreshListView mPullListView;

	/**
	 * Null or empty means the signed-in user's own visitors; otherwise this is the id of the user
	 * whose visitors are listed.
	 */
	String targetId; // 谁查看某人
	String targetName; // 谁查看某人的名字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		targetId = getIntent().getStringExtra("userId");
		targetName = getIntent().getStringExtra("nickName");
		setContentView(R.layout.activity_visitor);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initControl() {
		txt_back.setVisibility(View.VISIBLE);
		boolean isLookNe = TextUtils.isEmpty(targetId);
		if(isLookNe) {
			txt_title.setText(getString(R.string.who_see));
		}else{
			txt_title.setText(String.format(getString(R.string.who_see_other), targetName));
		}
		txt_NoConent = (TextView) findViewById(R.id.tv_nocontent);
		mPullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mAdapter = new VisitorRecordAdpter(context, mListItems,isLookNe);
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
		loadData();
		// Only viewing your own visitors clears the unread counter; viewing another user's list
		// leaves it untouched.
		if(TextUtils.isEmpty(targetId)) {
			markUnread();
		}
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		txt_NoConent.setVisibility(View.VISIBLE);
		txt_NoConent.setText(R.string.tip_load_refresh);
		params.put("targetId", targetId);
		netClient.post(HttpAction.WhoLookMe, params, new HttpResponseCallback() {

			@Override
			public void onResponseSuccess(JSONObject data) {
				// Timestamp fields go through TimestampTypeAdapter, while other dates use a
				// pattern with milliseconds and a zone offset.
				Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
				// A JSON error is swallowed: records parsed before it stay in the list, and the
				// loading text is hidden as if the load had fully succeeded.
				try {
					JSONArray list = data.getJSONArray("whoLookMe");
					VisitorRecordInfo info;
					int len = list.length();
					for (int i = 0; i < len; i++) {
						info = gson.fromJson(list.getString(i), VisitorRecordInfo.class);
						mListItems.add(info);
					}
				} catch (JSONException e) {

				}
				mAdapter.notifyDataSetChanged();
				txt_NoConent.setVisibility(View.GONE);
				mPullListView.onRefreshComplete();
			}

			@Override
			public void onResponseFailure(String errorCode, String info) {
				dismissLoadingDialog();
				Utils.showShortToast(getBaseContext(), "提示：" + info);
				// The placeholder text stays visible but now shows an error, so an empty list
				// still explains itself.
				txt_NoConent.setText(R.string.tip_load_err);
				mAdapter.notifyDataSetChanged();
				mPullListView.onRefreshComplete();
			}

			public void onTimeOut() {
				mPullListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				// On a timeout the placeholder shows a timeout message, and no toast is shown.
				txt_NoConent.setText(R.string.tip_load_time_out);
			};
		});
	}

	private void markUnread() {
		RequestParams params = new RequestParams();
		netClient.post(HttpAction.MarkVisitorUnread, params, new HttpResponseCallback() {

			@Override
			public void onResponseSuccess(JSONObject data) {
				// The local unread count is zeroed and the Visitor tip is set to 0 only after the
				// server confirms; a failure or timeout leaves both unchanged.
				if (SystemConfig.getMainUser() != null) {
					SystemConfig.getMainUser().setUnreadVisitor(0);
				}
				TipUtils.getInstance().NotifyTip("Visitor", 0);
			}

			@Override
			public void onResponseFailure(String errorCode, String info) {
			}

			public void onTimeOut() {
			};
		});
	}

	@Override
	protected void setListener() {
		txt_back.setOnClickListener(this);
		img_right.setOnClickListener(this);
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is taken by a row ahead of the data, so list position 1 maps to
				// mListItems index 0.
				VisitorRecordInfo info = mListItems.get(position - 1);
				Utils.start_Activity(context, UserInfoActivity.class, new BasicNameValuePair("userId", info.getUserId()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other click, including img_right, falls through to
		// default.
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		default:
			break;
		}
	}

}
