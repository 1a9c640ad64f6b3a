/*
 * Shows one user's posts as a paged, pull-to-refresh list and handles actions on each entry: video
 * call, gift, friend request and delete. loadInfo fetches a page from the server, appends it to
 * mListItems, and the adapter draws from that same list. Pulling down clears the list and reloads
 * from the start; pulling up asks for the page after the last loaded entry. A friend request goes
 * out over the socket and is marked pending at once; onMessageResponse marks it accepted when the
 * reply comes back. A gift is sent only after SendGiftDialog returns RESULT_OK to
 * onActivityResult.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.ClickImage;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.AlbumAdpter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.FriendCircleOne;
import com.brilanex.heartbeat.app.jsonbean.FriendCircleResult;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.VideoChatViewActivity;
import com.brilanex.heartbeat.app.websocket.Response;
import com.brilanex.heartbeat.app.widght.SendGiftDialog;

import gallery.demo.com.gallery.view.GalleryView;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Id of the album owner, from the "userId" extra; it is sent with every page request and is
	 * also the gift recipient in giveGift.
	 */
	private String userId;
	private String userName;
	private TextView txt_noMsg;

	private PullToRefreshListView pullListView;
	private AlbumAdpter mAdapter;
	/**
	 * Shared with mAdapter, so any change here needs notifyDataSetChanged; entries stay in server
	 * order, and the last one's id is the paging cursor.
	 */
	private LinkedList<FriendCircleOne> mListItems = new LinkedList<FriendCircleOne>();
	/**
	 * Holds the most recently parsed page; each successful load replaces it.
	 */
	FriendCircleResult mCircle;

	private GalleryView photoGalleryView;

	/**
	 * The extras are read and the event bus is registered before super.onCreate, so both are ready
	 * before anything that super.onCreate runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_album);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("nickName");
		initEventBus();
		super.onCreate(savedInstanceState);
		Log.d("BaseActivity", "onCreate: ");
	}

	@Override
	protected void onDestroy() {
		mCircle = null;
		mListItems.clear();
		// The list and the cached page are dropped first, then the adapter is released, before the
		// base class tears down.
		mAdapter.destroy();
		super.onDestroy();
	}

	protected void initControl() {
		txt_noMsg = (TextView) findViewById(R.id.txt_nochat);
		// 下拉刷新列表控件
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		photoGalleryView = (GalleryView) findViewById(R.id.photo_gallery_view);
		mAdapter = new AlbumAdpter(context, mListItems, 3);
		pullListView.setAdapter(mAdapter);
		// 设置刷新监听器
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新事件
						Log.e("TAG", "onPullDownToRefresh");
						// Clearing the list first means loadInfo sends no lastId, so the server
						// returns the first page and it replaces what was shown.
						mListItems.clear();
						mAdapter.notifyDataSetChanged();
						loadInfo();
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多事件
						Log.e("TAG", "onPullUpToRefresh");
						// The list is kept, so loadInfo sends the id of the last loaded entry and
						// the new page is appended after it.
						loadInfo();
					}
				});
	}

	@Override
	protected void initView() {
		// Called again after each successful load, so the "no messages" text follows the list:
		// shown while it is empty, hidden once anything has loaded.
		if (mListItems.size() == 0) {
			txt_noMsg.setVisibility(View.VISIBLE);
		} else {
			txt_noMsg.setVisibility(View.GONE);
		}
		txt_title.setText(String.format(getString(R.string.format_album),
				userName));
	}

	protected void initData() {
		// 开启任务
		loadInfo();
	}

	protected void setListener() {
		txt_back.setOnClickListener(this);
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting one maps the list row to an index in mListItems, so row 1 opens the
				// first entry.
				FriendCircleOne one = mListItems.get(position - 1);
				Utils.start_Activity(context, AlbumContentActivity.class,
						new BasicNameValuePair("friendCircleId", one.getId()));
			}
		});
		mAdapter.setLikedListener(new AlbumAdpter.AlbumItemClickCallbcak() {
			@Override
			public void onVideoClicked(View v, int position) {
				// Only taps on the R.id.txt_support view start a call; the view's tag carries the
				// poster's user id.
				if (v.getId() == R.id.txt_support) {
					String userId = (String) v.getTag();
					// Uses the first loaded entry whose poster matches; the call screen gets that
					// user's name, icon and sex, with a call price of "0".
					UserBaseInfo info = findUserInfo(userId);
					Utils.start_Activity(
							context,
							VideoChatViewActivity.class,
							new BasicNameValuePair("nickName", info
									.getNickName()),
							new BasicNameValuePair("headicon", info
									.getHeadIconPath()),
							new BasicNameValuePair("sex", info.getSex()),
							new BasicNameValuePair("callPrice",
									"0"),
							new BasicNameValuePair("userId", info.getUserId()));
				}
			}

			@Override
			public void onWatchClicked(View v) {
				// Request code 0x357 links this dialog to the giveGift branch of onActivityResult;
				// the prompt is formatted with the number 1314.
				startActivityForResult(new Intent(getBaseContext(),
						SendGiftDialog.class)
						.putExtra("titleIsCancel", true)
						.putExtra("msg", String.format(getString(R.string.watch_send_ask), 1314))
						.putExtra("cancel", true), 0x357);
			}

			@Override
			public void onAddFriendClicked(View v) {
				String userId = (String) v.getTag();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("targetId", userId);
				sendText(WSAction.FriendApply.getType(),
						WSAction.FriendApply.getAction(), params);
				// Marked "A" locally right after sending, so the button updates before the server
				// replies; the reply sets "Y" in onMessageResponse.
				setUserFriendState(userId, "A");
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onDeleteClicked(View v) {
				delFriendCircleOne(v);
			}
		});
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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result runs an action; a cancelled dialog or any other request code does
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0x357:
				giveGift();
				break;
			}
		}
	}

	/**
	 * Loads the next page of the owner's posts, shows a loading dialog and, on success, appends
	 * the page, stops the refresh spinner and refreshes the empty-state text.
	 */
	private void loadInfo() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		// With 20 entries loaded, lastId is the 20th entry's id; with none, the parameter is left
		// out and the first page is requested.
		if (mListItems.size() > 0) {
			params.put("lastId", mListItems.get(mListItems.size() - 1).getId());
		}
		getLoadingDialog(getString(R.string.tip_load_most)).show();
		netClient.post(HttpAction.LookFriendCircle, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
						// Timestamps go through TimestampTypeAdapter; other dates use the ISO-like
						// pattern with milliseconds and zone offset.
						Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
						mCircle = gson.fromJson(data.toString(), FriendCircleResult.class);
						// The page is appended, not swapped in, which is why a pull-down must
						// clear the list before calling here.
						mListItems.addAll(Arrays.asList(mCircle.getFriendCircleList()));
						mAdapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
						getLoadingDialog().dismiss();
						initView();
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						// On failure the loaded list is left as it was; the server's message is
						// shown, and the dialog and spinner are closed.
						Utils.showShortToast(getBaseContext(), "提示：" + info);
						getLoadingDialog().dismiss();
						pullListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Matches the user id ignoring case and returns the first entry's user info, or null when no
	 * loaded entry matches.
	 */
	private UserBaseInfo findUserInfo(String id) {
		UserBaseInfo friendUser = null;
		for (FriendCircleOne one : mListItems) {
			if (one.getUserBaseInfo().getUserId().equalsIgnoreCase(id)) {
				friendUser = one.getUserBaseInfo();
				break;
			}
		}
		return friendUser;
	}

	/**
	 * Unlike findUserInfo, this compares ids exactly and updates every matching entry, since one
	 * user can have many posts in the list.
	 */
	private void setUserFriendState(String userId, String friendState) {
		for (FriendCircleOne one : mListItems) {
			if (one.getUserBaseInfo().getUserId().equals(userId)) {
				one.getUserBaseInfo().setIsFriend(friendState);
			}
		}
	}

	private void delFriendCircleOne(View v) {
		final String id = (String) v.getTag();
		// The entry is found before the request, so success removes that exact object; if no entry
		// matched, remove changes nothing.
		final FriendCircleOne one = findCircle(id);
		RequestParams params = new RequestParams();
		params.put("friendCircleId", id);
		netClient.post(HttpAction.DelFriendCircle, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
						mListItems.remove(one);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						Utils.showShortToast(context, "提示：" + info);
					}
				});
	}

	private FriendCircleOne findCircle(String id) {
		FriendCircleOne friendUser = null;
		for (FriendCircleOne one : mListItems) {
			if (one.getId().equalsIgnoreCase(id)) {
				friendUser = one;
				break;
			}
		}
		return friendUser;
	}

	/**
	 * Sends one present of id "20004" to the album owner, then saves the returned coin balances to
	 * the main user.
	 */
	public void giveGift() {
		RequestParams params = new RequestParams();
		params.put("targetId", userId);
		params.put("presentId", "20004");
		params.put("num", 1);
		params.put("fromType", "1");

		getLoadingDialog().show();
		netClient.post(HttpAction.GiftSend, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
						// Each balance is parsed in its own try, so a missing buyCoin still lets
						// profitCoin be updated, and the reverse.
						try {
							BigDecimal coins = new BigDecimal(
									data.getDouble("buyCoin"));
							SystemConfig.getMainUser().setBuyCoin(coins);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							BigDecimal incomes = new BigDecimal(
									data.getDouble("profitCoin"));
							SystemConfig.getMainUser().setProfitCoin(incomes);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismissLoadingDialog();
						Utils.showShortToast(context, "赠送成功");
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						dismissLoadingDialog();
						Utils.showShortToast(context, "提示：" + info);
					}

					@Override
					public void onTimeOut() {
						dismissLoadingDialog();
						Utils.showShortToast(context, "通信超时");
					}

				});
	}

	/**
	 * Handles only the friend-apply reply here; every other socket message goes to the base class.
	 */
	public void onMessageResponse(Response message) {
		Log.w("BaseActivity", "处理数据：" + message.getResponseText());
		CommonResponseEntity response = (CommonResponseEntity) message
				.getResponseEntity();
		if (WSAction.FriendApply.equals(response.getType(),
				response.getOpera())) {
			// Every loaded entry by the user the reply names is marked, on every page.
			setUserFriendState(response.getParam().optString("targetId"), "Y");
			mAdapter.notifyDataSetChanged();
			showLongToast("添加成功");
		} else {
			super.onMessageResponse(message);
		}
	}

	/**
	 * Runs on the main thread because it touches views: it opens the gallery at the tapped image's
	 * position.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ClickImage view) {
		Log.w("BaseActivity", "onEvent + ClickImage");
		photoGalleryView.showPhotoGallery(view.positon, view.models,
				view.imageView);
	}
}
