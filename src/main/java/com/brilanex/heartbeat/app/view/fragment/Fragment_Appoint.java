/*
 * Shows a pull-to-refresh list of appointment orders and lets the user publish a new order or
 * respond to one. onCreateView builds the view once and caches it. It runs initDatas, initControl,
 * initViews and setOnListener in that order, then loadNew fetches page one. Pulling down calls
 * loadNew, which replaces the shared mListItems. Pulling up calls loadMost, which appends the next
 * page and advances curPage. The publish popup chooses a price from priceValues or
 * priceVoiceValues and calls publicAppoint, which reloads the list on success; respondAppoint
 * marks the matching item in place.
 */
package com.brilanex.heartbeat.app.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.AppointAdapter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.AppointInfo;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.view.activity.AppointContentActivity;
import com.brilanex.heartbeat.app.view.activity.ChatActivity;
import com.brilanex.heartbeat.app.view.activity.CustomAlertDialog;
import com.brilanex.heartbeat.app.view.activity.FindBoyActivity;
import com.brilanex.heartbeat.app.view.activity.InviteActivity;
import com.brilanex.heartbeat.app.view.activity.PayActivity;
import com.brilanex.heartbeat.app.view.activity.TaskActivity;
import com.brilanex.heartbeat.app.view.activity.VerifyActivity;
import com.brilanex.heartbeat.app.view.activity.WebViewActivity;
import com.brilanex.heartbeat.app.view.dialog.JumpActivityDialog;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header controls and the entrance tiles, dispatching on the
 * view id in onClick.
 */
public class Fragment_Appoint extends Fragment implements OnClickListener {
	private View layout;
	private Activity ctx;
	private CustomPopWindow popWindow;

	private PullToRefreshListView pullListView;
	/**
	 * Owned by this fragment and handed to AppointAdapter, so it must be changed in place and
	 * followed by notifyDataSetChanged rather than replaced.
	 */
	private LinkedList<AppointInfo> mListItems;
	private AppointAdapter mAdapter;
	private ImageView img_right;
	private TextView txt_NoConent, txt_title, txt_right;
	/**
	 * Video prices in the same order as priceTitle, so a spinner position indexes both lists
	 * alike.
	 */
	private List<Integer> priceValues = new ArrayList<Integer>();
	private List<String> priceTitle = new ArrayList<String>();
	/**
	 * Voice prices, parallel to priceTitleVioce; the voice spinner position indexes this array
	 * directly.
	 */
	private int[] priceVoiceValues = new int[] { 100, 199, 299 };
	private List<String> priceTitleVioce = new ArrayList<String>();
	private List<String> serviceType = new ArrayList<String>();

	/**
	 * Static flag that any other code can set; the next onResume clears it and reloads page one.
	 */
	public static boolean isNewDone = false;
	/**
	 * Last page merged into the list: 1 after loadNew, and raised only when loadMost gets a
	 * non-empty page.
	 */
	private int curPage;// 当前加载的页数
	private int pageSize = 10;
	/**
	 * Request code for the non-VIP prompt; a RESULT_OK reply to it opens PayActivity.
	 */
	private static final int RECODE_GOJUMP = 29;

	NetClient netClient;
	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated only on the first call; later calls reuse it, so list contents and
		// popup data survive the fragment's view being recreated.
		if (layout == null) {
			ctx = getActivity();
			if (getActivity() instanceof MainActivity) {
				mainActivity = (MainActivity) getActivity();
			}
			netClient = new NetClient(ctx);
			layout = ctx.getLayoutInflater().inflate(
					R.layout.fragment_appoint, null);
			// initDatas must run before initControl, because the adapter is built from mListItems,
			// which is null until initDatas creates it.
			initDatas();
			initControl();
			initViews();
			setOnListener();
			loadNew();
		} else {
			// 缓存的rootView需要判断是否已经被加入到parent中，如果有则需要移除，否则加入child时会报错
			ViewGroup parent = (ViewGroup) layout.getParent();
			if (parent != null) {
				parent.removeView(layout);
			}
		}
		return layout;
	}

	protected void initControl() {
		layout.findViewById(R.id.img_back).setOnClickListener(this);
		txt_right = (TextView) layout.findViewById(R.id.txt_right);
		img_right = (ImageView) layout.findViewById(R.id.img_right);
		img_right.setImageResource(R.drawable.ic_chat_edi);
		// Female users get the image button that opens FindBoyActivity; everyone else, including
		// when no main user is set, gets the text button that opens the publish popup.
		if (SystemConfig.getMainUser() != null&& SystemConfig.getMainUser().isGirl()) {
			img_right.setVisibility(View.VISIBLE);
			txt_right.setVisibility(View.GONE);
		} else {
			img_right.setVisibility(View.GONE);
			txt_right.setVisibility(View.VISIBLE);
			txt_right.setText(R.string.appoint_send);
			txt_right.setOnClickListener(this);
		}
		txt_title = (TextView) layout.findViewById(R.id.txt_title);
		txt_title.setText(R.string.appoint_title);
		pullListView = (PullToRefreshListView) layout
				.findViewById(R.id.pull_refresh_list);
		// The adapter holds the same list instance, so later additions to mListItems appear once
		// notifyDataSetChanged is called.
		mAdapter = new AppointAdapter(ctx, mListItems);
		pullListView.setAdapter(mAdapter);
		txt_NoConent = (TextView) layout.findViewById(R.id.tv_nocontent);

	}

	private void initViews() {
		zetEmptyTip();
	}

	/**
	 * Shows the no-content tip when the list is null or empty and hides it otherwise; every
	 * successful load or respond calls it again.
	 */
	private void zetEmptyTip() {
		if (mListItems == null || mListItems.size() == 0) {
			txt_NoConent.setVisibility(View.VISIBLE);
			txt_NoConent.setText(R.string.no_content);
		} else {
			txt_NoConent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isNewDone) {
			isNewDone = false;
			loadNew();
		}

	}

	/**
	 * Only the non-VIP prompt started from the popup toggles uses RECODE_GOJUMP, so confirming
	 * that prompt leads straight to payment.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RECODE_GOJUMP) {
				Utils.start_Activity(ctx, PayActivity.class);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Builds the price choices. With a server range of [50,100,200], a user with vipId 0 gets
	 * [100,200] and a VIP gets [50,100,200]. With no range, a non-VIP gets the six values 100 to
	 * 666 and a VIP gets seven, starting at 50.
	 */
	private void initDatas() {
		mListItems = new LinkedList<AppointInfo>();
		priceValues.clear();
		User user = SystemConfig.getMainUser();
		if (user != null && user.getAppointmentOrderPriceRange() != null
				&& user.getAppointmentOrderPriceRange().length > 0) {
			// The first entry of the range is kept only for VIP users, so index 0 of priceValues
			// differs between VIP and non-VIP users.
			if (user.getVipId() != 0)
				priceValues.add(user.getAppointmentOrderPriceRange()[0]);
			for (int i = 1; i < user.getAppointmentOrderPriceRange().length; i++) {
				priceValues.add(user.getAppointmentOrderPriceRange()[i]);
			}
		} else {
			if (user != null && SystemConfig.getMainUser().getVipId() != 0)
				priceValues.add(50);
			priceValues.add(100);
			priceValues.add(200);
			priceValues.add(299);
			priceValues.add(399);
			priceValues.add(500);
			priceValues.add(666);
		}
		// Titles are formatted from priceValues after it is complete, which keeps each title at
		// the same index as its value.
		String format = getString(R.string.format_price);
		int len = priceValues.size();
		for (int i=0;i<len;i++ ) {
			int value = priceValues.get(i);
			priceTitle.add(String.format(format, value));
		}
		len = priceVoiceValues.length;
		for (int i = 0; i < len; i++) {
			int value = priceVoiceValues[i];
			priceTitleVioce.add(String.format(format, value));
		}

		serviceType.add("视频聊天");
		serviceType.add("语音聊天");
	}

	private void setOnListener() {
		layout.findViewById(R.id.view_invite).setOnClickListener(this);
		layout.findViewById(R.id.view_promise).setOnClickListener(this);
		layout.findViewById(R.id.view_task).setOnClickListener(this);
		layout.findViewById(R.id.rl_top_tip).setOnClickListener(this);
		img_right.setOnClickListener(this);

		pullListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadNew();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMost();
					}
				});
		pullListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.w("onItemClick", "XXXXX");
						// Adapter positions count the list's header views, so a header count of 1
						// and position 3 map to mListItems index 2.
						AppointInfo info = mListItems.get(position - pullListView.getRefreshableView().getHeaderViewsCount());
						Intent intent = new Intent(ctx, AppointContentActivity.class);
						intent.putExtra(Constants.OrderId, info.getId());
						intent.putExtra(Constants.OrderData, info);
						Utils.start_Activity(ctx, intent);

					}
				});

		// The adapter calls this with the tapped order id stored as the view tag. Users who still
		// need identity verification are sent to VerifyActivity first.
		mAdapter.setOnRespondClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpActivityDialog dialog;
				if (SystemConfig.getMainUser().isNeedIden()) {
					dialog = new JumpActivityDialog(getActivity(),
							getString(R.string.verify_jump), null,
							VerifyActivity.class);
					dialog.setSubTitle(getString(R.string.verify_jump_sub));
					dialog.show();
				} else {
					String appointId = (String) v.getTag();
					respondAppoint(appointId);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			mainActivity.switchPage(0);
			break;
		case R.id.img_right:
			Utils.start_Activity(ctx, FindBoyActivity.class);
			break;
			// Builds a fresh popup on every tap and wires it in handleLogic before showing it.
			// popWindow is reassigned, so the popup's buttons always dismiss the newest one.
			case R.id.txt_right://发布约拍
				View publicView = LayoutInflater.from(ctx).inflate(R.layout.dialog_send_appoint, null);// 动态弹窗布局

				handleLogic(publicView);
				popWindow = new CustomPopWindow.PopupWindowBuilder(ctx)
						.setView(publicView).enableBackgroundDark(true).setBgDarkAlpha(0.7f) // 控制亮度
						.size(WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT).setFocusable(true)
						.setOutsideTouchable(true).create();
				popWindow.showAtLocation(ctx.findViewById(R.id.main), Gravity.BOTTOM, 0, 0);

				break;
		case R.id.view_invite:
			Utils.start_Activity(getActivity(), InviteActivity.class);
			break;
		case R.id.view_promise:
			Utils.start_Activity(getActivity(), WebViewActivity.class,
					new BasicNameValuePair("URL", Constants.StaticResUrl+ "staticResource/rule/zhongxin.html"  ),
					new BasicNameValuePair("Title", "活动中心"));
			break;
		case R.id.view_task:
			Utils.start_Activity(getActivity(), TaskActivity.class);
			break;
		// Tapping the top tip starts the pull-down refresh programmatically, which runs loadNew
		// through the refresh listener.
		case R.id.rl_top_tip:
			pullListView.setRefreshing();
			break;
		case R.id.btn_ask://我要约拍
			Utils.start_Activity(ctx, ChatActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Wires the publish popup. Two adapters share one spinner: the type buttons swap between the
	 * video and voice titles. The publish button reads the checked type and the selected position
	 * to pick the price from the matching value list.
	 */
	private void handleLogic(final View contentView) {
		final Spinner priceSpinner = (Spinner) contentView.findViewById(R.id.sp_price);
		final ArrayAdapter videoPriceAdapter = new ArrayAdapter<String>(ctx, R.layout.simple_spinner_item, priceTitle);
		final ArrayAdapter voicePriceAdapter = new ArrayAdapter<String>(ctx,R.layout.simple_spinner_item, priceTitleVioce);
		videoPriceAdapter.setDropDownViewResource(R.layout.my_drop_down_item);
		voicePriceAdapter.setDropDownViewResource(R.layout.my_drop_down_item);
		priceSpinner.setAdapter(videoPriceAdapter);
		OnClickListener myClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.bt_type1:
						priceSpinner.setAdapter(videoPriceAdapter);
						break;
					case R.id.bt_type2:
						priceSpinner.setAdapter(voicePriceAdapter);
						break;
					case R.id.btn_public:
						boolean isVideo = ((RadioButton) contentView.findViewById(R.id.bt_type1)).isChecked();
						int selectPirce = ((Spinner) contentView.findViewById(R.id.sp_price)).getSelectedItemPosition();
						int pirce;
						// A video order at position 2 costs priceValues.get(2), while a voice
						// order at position 1 costs priceVoiceValues[1], which is 199.
						if (isVideo)
							pirce = priceValues.get(selectPirce);
						else
							pirce = priceVoiceValues[selectPirce];

						// If the coin balance is below the price, nothing is sent; the dialog
						// offers PayActivity and the popup stays open.
						if (SystemConfig.getMainUser().getTotalCoin() >= pirce) {//心币足够
							boolean isAnonymity = ((ToggleButton) contentView.findViewById(R.id.tb_anonymity)).isChecked();
							boolean isLimitCity = ((ToggleButton) contentView.findViewById(R.id.tb_city)).isChecked();
							publicAppoint(pirce, isVideo, isAnonymity, isLimitCity, false);
							popWindow.dissmiss();
						}else {// 付款
							JumpActivityDialog dialog = new JumpActivityDialog(
									ctx, getString(R.string.tip_money_leak),
									getString(R.string.opr_bug), PayActivity.class);
							dialog.show();
						}
						break;
					case R.id.iv_down:
						popWindow.dissmiss();
						break;
				case R.id.tb_anonymity:
					// Anonymity and city limits are VIP-only. A non-VIP tap shows the prompt and
					// immediately unchecks the toggle, so publish always reads false for such
					// users.
					if (SystemConfig.getMainUser().getVipId() == 0) {
						startActivityForResult(
								new Intent(ctx, CustomAlertDialog.class)
										.putExtra("titleIsCancel", true)
										.putExtra("msg",getString(R.string.album_del_comment_ask_novip))
										.putExtra("cancel", true), RECODE_GOJUMP);
						((ToggleButton) contentView.findViewById(R.id.tb_anonymity)).setChecked(false);
					}
					break;
				case R.id.tb_city:
					if (SystemConfig.getMainUser().getVipId() == 0) {
						startActivityForResult(
								new Intent(ctx, CustomAlertDialog.class)
										.putExtra("titleIsCancel", true)
										.putExtra("msg",getString(R.string.album_del_comment_ask_novip))
										.putExtra("cancel", true), RECODE_GOJUMP);
						((ToggleButton) contentView.findViewById(R.id.tb_city)).setChecked(false);
					}
					break;
				}
			}
		};
		contentView.findViewById(R.id.btn_public).setOnClickListener(myClick);
		contentView.findViewById(R.id.iv_down).setOnClickListener(myClick);
		contentView.findViewById(R.id.bt_type1).setOnClickListener(myClick);
		contentView.findViewById(R.id.bt_type2).setOnClickListener(myClick);
		contentView.findViewById(R.id.tb_city).setOnClickListener(myClick);
		contentView.findViewById(R.id.tb_anonymity).setOnClickListener(myClick);
	}

	/**
	 * Parses each element of the "list" array into AppointInfo, using the timestamp adapter and
	 * date format for time fields. If the array is missing or an element fails JSON access, the
	 * items parsed so far are still returned.
	 */
	private List<AppointInfo> readAppointInfoFromJson(JSONObject data) {
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(Timestamp.class,
						new TimestampTypeAdapter())
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

		List<AppointInfo> newList = new ArrayList<AppointInfo>();
		try {
			JSONArray userList;
			userList = data.getJSONArray("list");
			int len = userList.length();
			for (int i = 0; i < len; i++) {
				AppointInfo info = gson.fromJson(userList.get(i).toString(),
						AppointInfo.class);
				newList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newList;
	}

	/**
	 * Requests page curPage + 1. If loading succeeds with, for example, 10 items after loadNew,
	 * curPage goes from 1 to 2. An empty page leaves curPage unchanged, so the next pull asks for
	 * the same page again.
	 */
	private void loadMost() {
		RequestParams params = new RequestParams();
		params.put("pageNum", curPage + 1);
		params.put("pageSize", pageSize);

		netClient.post(HttpAction.AppointRead, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
						List<AppointInfo> newList = readAppointInfoFromJson(data);
						mListItems.addAll(newList);

						mAdapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
						zetEmptyTip();
						if (newList.size() == 0)
							Utils.showShortToast(ctx, "暂时没有新的数据");
						else
							curPage++;
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						// When the list is already showing items, a failure only shows a toast and
						// keeps them; the error tip replaces the empty view only when there is
						// nothing to show.
						if (mListItems.size() == 0) {
							txt_NoConent.setVisibility(View.VISIBLE);
							txt_NoConent.setText(R.string.tip_load_err);
						} else
							Utils.showShortToast(ctx, "提示：" + info);
						pullListView.onRefreshComplete();
					}

					@Override
					public void onTimeOut() {
						pullListView.onRefreshComplete();
						txt_NoConent.setVisibility(View.VISIBLE);
						txt_NoConent.setText(R.string.tip_load_time_out);
					}

				});
	}

	/**
	 * Always asks for page 1 and, on success, discards the current items and resets curPage to 1,
	 * so paging restarts from the fresh result.
	 */
	private void loadNew() {
		RequestParams params = new RequestParams();
		params.put("pageNum", 1);
		params.put("pageSize", pageSize);
		netClient.post(HttpAction.AppointRead, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
						List<AppointInfo> newList = readAppointInfoFromJson(data);
						// Clearing happens only after a successful response, so a failed refresh
						// keeps the old items visible.
						mListItems.clear();
						mListItems.addAll(0, newList);
						curPage = 1;
						mAdapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
						zetEmptyTip();
						if (newList.size() == 0)
							Utils.showShortToast(ctx, "暂时没有新的数据");
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						if (mListItems.size() == 0) {
							txt_NoConent.setVisibility(View.VISIBLE);
							txt_NoConent.setText(R.string.tip_load_err);
						} else
							Utils.showShortToast(ctx, "提示：" + info);
						pullListView.onRefreshComplete();
					}

					@Override
					public void onTimeOut() {
						pullListView.onRefreshComplete();
						txt_NoConent.setVisibility(View.VISIBLE);
						txt_NoConent.setText(R.string.tip_load_time_out);
					}

				});
	}

	/**
	 * Sends the chosen options as "0"/"1" flags. The price is a value from the lists built in
	 * initDatas, and the popup always passes isLong as false.
	 */
	private void publicAppoint(int price, boolean isVideo,
							   final boolean isAnonymity, boolean isLimitCity, boolean isLong) {
		RequestParams params = new RequestParams();
		params.put("price", price);
		// Here the mapping is reversed from the other flags: isVideo true is sent as "0".
		params.put("isVideo", isVideo ? "0" : "1");
		params.put("isAnonymity", isAnonymity ? "1" : "0");
		params.put("isLimitCity", isLimitCity ? "1" : "0");
		params.put("isLong", isLong ? "1" : "0");
		netClient.post(HttpAction.AppointCreate, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
						mAdapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
						zetEmptyTip();
						// The new order is not added locally; loadNew fetches page one again so
						// that it shows up from the server's list.
						loadNew();
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						if (mListItems.size() == 0) {
							txt_NoConent.setVisibility(View.VISIBLE);
							txt_NoConent.setText(R.string.tip_load_err);
						} else
							Utils.showShortToast(ctx, "提示：" + info);
						pullListView.onRefreshComplete();
					}

					@Override
					public void onTimeOut() {
						pullListView.onRefreshComplete();
						txt_NoConent.setVisibility(View.VISIBLE);
						txt_NoConent.setText(R.string.tip_load_time_out);
					}

				});
	}

	/**
	 * Posts the response for one order id and, on success, flags the local copy as responded
	 * rather than reloading the list.
	 */
	private void respondAppoint(final String appointId) {
		RequestParams params = new RequestParams();
		params.put("orderId", appointId);
		netClient.post(HttpAction.AppointRespond, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
						// The list may have been reloaded without it meanwhile.
						AppointInfo info = findAppoint(appointId);
						if (info != null)
							info.setIsResponse("Y");
						mAdapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
						zetEmptyTip();
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						if (mListItems.size() == 0) {
							txt_NoConent.setVisibility(View.VISIBLE);
							txt_NoConent.setText(R.string.tip_load_err);
						} else
							Utils.showShortToast(ctx, "提示：" + info);
						pullListView.onRefreshComplete();
					}

					@Override
					public void onTimeOut() {
						pullListView.onRefreshComplete();
						txt_NoConent.setVisibility(View.VISIBLE);
						txt_NoConent.setText(R.string.tip_load_time_out);
					}

				});
	}

	/**
	 * Linear search that ignores case in the id comparison and returns the first match, or null
	 * when the id is absent.
	 */
	private AppointInfo findAppoint(String id) {
		for (AppointInfo info : mListItems) {
			if (info.getId().equalsIgnoreCase(id))
				return info;
		}
		return null;
	}
}
