/*
 * Searches for users by name or ID and lists the matches, from which the user can open a profile
 * or send a friend request. searchUser reads the query and the RadioGroup choice, clears the
 * result list, posts the search, then fills mList from the response's list array and shows a
 * no-results line when nothing came back. The search button and the keyboard's SEARCH or DONE
 * actions all trigger it. A friend request goes out over the websocket through sendText rather
 * than HTTP.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.SearchUserAdpter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_search;
	private TextView txt_NoConent;
	private ImageView img_clear;
	private RadioGroup rg_type;
	private PullToRefreshListView mPullListView;
	/**
	 * Backing list handed to mAdpter at construction; searchUser clears and fills this same list
	 * and then calls notifyDataSetChanged.
	 */
	private LinkedList<UserBaseInfo> mList = new LinkedList<UserBaseInfo>();
	private SearchUserAdpter mAdpter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initControl() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setText(R.string.search_title);
		txt_right = (TextView) findViewById(R.id.txt_right);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText(R.string.opr_search);

		et_search = (EditText) findViewById(R.id.et_search);
		img_clear = (ImageView) findViewById(R.id.iv_clear);
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		mPullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mAdpter = new SearchUserAdpter(context,mList);
		mPullListView.setAdapter(mAdpter);
		txt_NoConent = (TextView) findViewById(R.id.tv_nocontent);
		
	}

	@Override
	protected void initView() {
		// 初始化ok
		img_clear.setVisibility(View.INVISIBLE);
		// The no-results line stays hidden until a search returns an empty list.
		txt_NoConent.setVisibility(View.GONE);


	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		txt_back.setOnClickListener(this);
		txt_right.setOnClickListener(this);
		img_clear.setOnClickListener(this);
		et_search.addTextChangedListener(new TextChange());
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Every action is consumed by returning true. SEARCH and DONE run the same search, and
			// UNSPECIFIED only shows a hint to enter a user ID or name.
			public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_UNSPECIFIED:
					showLongToast("需要输入用户ID或用户名");
					break;
				case EditorInfo.IME_ACTION_SEARCH:
					searchUser();
					break;
				case EditorInfo.IME_ACTION_DONE:
					searchUser();
					break;
				}
				return true;
			}
		});
		
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The row view's tag is the adapter's ViewHolder, which supplies the user ID
				// passed to UserInfoActivity under the key userId.
				Utils.start_Activity(context, UserInfoActivity.class,
						new BasicNameValuePair("userId", ((SearchUserAdpter.ViewHolder) view.getTag()).getUserId()));
				
			}
		});
		
		mAdpter.setOnAddFriendClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The add button's tag carries the target user's ID as a String. The request is
				// sent as a FriendApply websocket message with targetId, and the button is hidden
				// right away without waiting for a reply.
				String userId = (String) v.getTag();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("targetId", userId);
				sendText(WSAction.FriendApply.getType(), WSAction.FriendApply.getAction(), params);
				v.setVisibility(View.GONE);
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
			searchUser();
			break;

		case R.id.iv_clear:
			et_search.setText("");
			break;
		}
	}

	private void searchUser() {
		// Type "0" is sent when neither radio button is checked; rb_for_name maps to "1" and
		// rb_for_id to "2".
		String searchType = "0"; // 搜索方式
		String searchText = et_search.getText().toString().trim(); 
		if (TextUtils.isEmpty(searchText)) {
			showShortToast("内容为空，无法搜索");
			return;
		}

		if (rg_type.getCheckedRadioButtonId() == R.id.rb_for_name) {
			searchType = "1";
		} else if (rg_type.getCheckedRadioButtonId() == R.id.rb_for_id) {
			searchType = "2";
		} 
		hideKeyboard();
		// Old results are cleared and the adapter refreshed before the request, so a failed search
		// leaves an empty list rather than the previous matches.
		mList.clear();
		mAdpter.notifyDataSetChanged();
		RequestParams params = new RequestParams();
		params.put("type", searchType);
		params.put("searchText", searchText);
		getLoadingDialog("正在搜索").show();
		netClient.post(HttpAction.SearchUser, params, new HttpResponseCallback() {

			@Override
			public void onResponseSuccess(JSONObject data) {
				// This Gson instance converts Timestamp fields with TimestampTypeAdapter and
				// parses other dates in the yyyy-MM-dd'T'HH:mm:ss.SSSZ pattern.
				Gson gson = new GsonBuilder()
						.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
						.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
				try {
					JSONArray list = data.getJSONArray("list");
					int count = list.length();
					for (int i = 0; i < count; i++) {
						// Each array entry is read as a JSON string and mapped to UserBaseInfo.
						// Null results are skipped, and a JSONException stops the loop but keeps
						// the entries already added.
						UserBaseInfo info = gson.fromJson(list.getString(i),UserBaseInfo.class);
						if (info != null) {
							mList.add(info);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdpter.notifyDataSetChanged();
				dismissLoadingDialog();
				// An empty list after parsing, including when the list key is missing, shows
				// 没有匹配的结果; any match hides the line again.
				if (mList.size() < 1) {
					txt_NoConent.setVisibility(View.VISIBLE);
					txt_NoConent.setText("没有匹配的结果");
				}else{
					txt_NoConent.setVisibility(View.GONE);
				}
			}

			@Override
			public void onResponseFailure(String errorCode, String info) {
				dismissLoadingDialog();
				Utils.showShortToast(getBaseContext(), "提示：" + info);
			}
		});
	}

	// 监听文本框中输入的内容
	class TextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// INVISIBLE rather than GONE keeps the clear icon's space in the layout, so the field
			// does not shift as text appears.
			if (et_search.getText().length() > 0) {
				img_clear.setVisibility(View.VISIBLE);
			} else {
				img_clear.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
