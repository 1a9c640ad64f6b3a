/*
 * Shows the daily task screen: a private letter count plus sign-in, WeChat moments share and QQ
 * zone share buttons. Each time the screen becomes visible it fetches every task from the server,
 * parses them into DailyTask objects and enables or relabels each button by whether that task's
 * progress is above zero. The share link arrives later through the handler, which reveals the
 * WeChat button. A "wxShard" broadcast posts the completion of task 3. Websocket TaskComplete
 * messages update the sign and QQ buttons along with the user's credit and letter count.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.AppContext;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.ShareGridAdapter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.NetUtil;
import com.brilanex.heartbeat.app.common.StringUtil;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.DailyTask;
import com.brilanex.heartbeat.app.jsonbean.ShareChanels;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.jsonbean.UserAccountInfo;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.websocket.Response;
import com.brilanex.heartbeat.app.widght.ShareGridDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends BaseActivity implements View.OnClickListener {
	private TextView txt_num;
	private Button btn_signin;
	private Button btn_shareWx;
	private Button btn_shareQQ;
	private boolean isSign;
	private WxReceiveBroadCast receiveBroadCast;
	/**
	 * Holds the short link delivered through the handler. It stays null until a message with what
	 * 1 arrives, and both share paths read it as it is.
	 */
	private String mShareUrl;
	/**
	 * Cleared before every successful refill, so it holds only the tasks from the latest server
	 * response.
	 */
	private List<DailyTask> dailyTasksList = new ArrayList<DailyTask>();
	// Receives the short share link and reveals the WeChat share button
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message code 1 carries the link; any other message is ignored.
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				mShareUrl = bundle.getString("short_link");
				// The WeChat button is shown only after a link exists to share.
				btn_shareWx.setVisibility(View.VISIBLE);
				Log.i("BaseActivity", "handleMessage: " + mShareUrl);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver is created here so that onPostCreate can register it once and onDestroy can
		// unregister it.
		setContentView(R.layout.activity_msg);
		receiveBroadCast = new WxReceiveBroadCast();
		
		super.onCreate(savedInstanceState);
		// Starts the short link request; the result comes back to the handler above as a what 1
		// message holding a "short_link" string.
		NetUtil.getShortLinkShareUrl(context, handler);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("wxShard");
		// From API 33 on, registering without an export flag is rejected, and
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering this action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiveBroadCast, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiveBroadCast, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onPostCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}

	@Override
	protected void initControl() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setText(getString(R.string.msg_title));
		txt_num = (TextView) findViewById(R.id.tv_txt1);
		btn_signin = (Button) findViewById(R.id.btn_task_get);
		btn_shareWx = (Button) findViewById(R.id.btn_task_share_wx_moments);
		btn_shareQQ = (Button) findViewById(R.id.btn_task_share_qq_zone);
	}

	@Override
	protected void initView() {
		User user = SystemConfig.getMainUser();
		if (user != null) {
			txt_num.setText(String.format(getString(R.string.msg_number),
					user.getPrivateLetterNum()));
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		txt_back.setOnClickListener(this);
		findViewById(R.id.btn_task_pay).setOnClickListener(this);
		findViewById(R.id.btn_task_inivate).setOnClickListener(this);
		findViewById(R.id.btn_task_get).setOnClickListener(this);
		findViewById(R.id.btn_task_share_wx_moments).setOnClickListener(this);
		findViewById(R.id.btn_task_share_qq_zone).setOnClickListener(this);

	}

	@Override
	protected void loadDataOnVisible() {
		getNetConfig();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// QQ share / QZone share request codes
			if (requestCode == 10103
					|| requestCode == 10104) {
				// The Tencent SDK hands the result to the shared listener kept in
				// ShareGridAdapter.
				Tencent.onActivityResultData(requestCode, resultCode, data,
						ShareGridAdapter.mShareListener);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.btn_task_pay:
			Utils.start_Activity(this, PayActivity.class);
			break;
		case R.id.btn_task_inivate:
			Utils.start_Activity(this, InviteActivity.class);
			break;
		case R.id.btn_task_get:
			// Task id 1 is posted for the sign button; shardDone posts 3 for the WeChat share.
			comleteTask("1");
			break;
		case R.id.btn_task_share_wx_moments:
			// Any scene other than 0 selects the moments timeline in shareArticleToWx.
			shareArticleToWx(1);
			break;
		case R.id.btn_task_share_qq_zone:
			showChannelSelect(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts with empty params to TaskGetAll and passes the "list" array to ParseData, which
	 * refreshes the buttons. If "list" is missing, the exception is only logged, the task list
	 * stays empty and the dialog is still dismissed.
	 */
	private void getNetConfig() {
		hideKeyboard();
		RequestParams params = new RequestParams();
		getLoadingDialog().show();
		netClient.post(HttpAction.TaskGetAll, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
						dailyTasksList.clear();
						JSONArray jsonArray;
						try {
							jsonArray = data.getJSONArray("list");
							TaskActivity.this.ParseData(jsonArray);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						getLoadingDialog().dismiss();
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						dismissLoadingDialog();
						Utils.showShortToast(getBaseContext(), "提示：" + info);
					}

				});
	}

	/**
	 * On success the "taskProgress" array refreshes the buttons. The whole response is then mapped
	 * onto UserAccountInfo to read the new letter count, which is stored on the main user and
	 * shown.
	 */
	private void comleteTask(String taksId) {
		RequestParams params = new RequestParams();
		// The posted id is the constant 1, whatever string is passed in.
		params.put("taskId", 1);
		getLoadingDialog(getString(R.string.tip_load_most)).show();
		netClient.post(HttpAction.TaskComlete, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {
						Gson gson = new Gson();
						dailyTasksList.clear();
						JSONArray jsonArray;
						try {
							jsonArray = data.getJSONArray("taskProgress");
							ParseData(jsonArray);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}

						// Runs even when taskProgress failed to parse, because the exception is
						// caught above.
						UserAccountInfo accountInfo = gson.fromJson(
								data.toString(), UserAccountInfo.class);
						SystemConfig.getMainUser().setPrivateLetterNum(
								accountInfo.getPrivateLetterNum());
						txt_num.setText(String.format(
								getString(R.string.msg_number),
								accountInfo.getPrivateLetterNum()));
						showShortToast("领取成功");
						dismissLoadingDialog();
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						dismissLoadingDialog();
						Utils.showShortToast(getBaseContext(), "提示：" + info);
					}

				});
	}

	/**
	 * Builds a dialog with a single QQ zone channel, the current share link, a fixed title and
	 * fixed content text.
	 */
	public void showChannelSelect(View view) {

		ArrayList<ShareChanels> mChannelList = new ArrayList<ShareChanels>();

		mChannelList.add(new ShareChanels("QQ空间", 1));
		// 通过GridView显示一键分享对话框
		ShareGridDialog dialog = new ShareGridDialog(this, mChannelList);
		dialog.setUrl(mShareUrl);
		dialog.setTitle("通过视频认识TA");
		dialog.setContent("好无聊哦，要不要来一对一视频...");

		// Uses the user's head icon, prefixed with the domain root, when StringUtil.isNull does
		// not flag the path; otherwise it uses the static icon URL.
		if (!StringUtil.isNull(SystemConfig.getMainUser().getHeadIconPath())) {
			dialog.setImgUrl(AddrUtils.getRootURL_Domain()
					+ SystemConfig.getMainUser().getHeadIconPath());
		} else
			dialog.setImgUrl(Constants.StaticIconUrl);

		dialog.show();
	}

	/**
	 * Returns early with a toast when WeChat is not installed. A scene of 0 targets a chat session
	 * and any other value targets the timeline.
	 */
	private void shareArticleToWx(int scene) {
		final AppContext context = (AppContext) getApplication();

		if (!context.api.isWXAppInstalled()) {
			super.showShortToast("您还未安装微信客户端");
			return;
		}

		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = mShareUrl;
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = "通过视频认识TA";
		msg.description = "好无聊哦，要不要来一对一视频...";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags each request, so separate shares carry distinct
		// transaction ids.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = ((scene == 0) ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline);
		context.api.sendReq(req);

	}

	/**
	 * Reached only from WxReceiveBroadCast. Success and failure both disable the WeChat button,
	 * but a timeout only shows a toast and leaves the button enabled, so the user can retry.
	 */
	private void shardDone() {
		RequestParams params = new RequestParams();
		params.put("taskId", 3);
		netClient.post(HttpAction.TaskComlete, params,
				new HttpResponseCallback() {
					@Override
					public void onResponseSuccess(JSONObject data) {

						Toast.makeText(context, "微信分享完成", Toast.LENGTH_LONG)
								.show();
						UIUtils.setButtonEnabled(context, btn_shareWx, false);
					}

					@Override
					public void onResponseFailure(String errorCode, String info) {
						Utils.showShortToast(getBaseContext(), "提示：" + info);
						UIUtils.setButtonEnabled(context, btn_shareWx, false);

					}

					@Override
					protected void onTimeOut() {
						Toast.makeText(context, "微信分享超时，请重试",
								Toast.LENGTH_LONG).show();
					}

				});
	}

	private void ParseData(JSONArray jsonArray) throws JSONException {

		// The Timestamp adapter and this date format govern how date fields in each task element
		// are read.
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.registerTypeAdapter(Timestamp.class,
				new TimestampTypeAdapter())
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		DailyTask task = null;
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			// Each element is read as a JSON string and parsed alone; null results are skipped
			// rather than added.
			task = gson.fromJson(jsonArray.getString(i), DailyTask.class);
			if (task != null) {
				dailyTasksList.add(task);
			}

		}
		// Called only after the whole array is parsed, so the buttons reflect the complete list.
		updataUIState();
	}

	/**
	 * Actions are matched without regard to case, and tasks with other actions leave the UI
	 * untouched. For example, a "shareQQ" task with progress 1 counts as done, so the QQ button is
	 * disabled and relabelled "已领取" (claimed). Progress 0 keeps it enabled with "领取" (claim).
	 */
	private void updataUIState() {
		for (DailyTask dt : dailyTasksList) {
			if (dt.getAction().equalsIgnoreCase("sign")) {
				setSingState(dt.getProgress() > 0);
			} else if (dt.getAction().equalsIgnoreCase("shareQQ")) {
				boolean isDone = dt.getProgress() > 0;
				UIUtils.setButtonEnabled(context, btn_shareQQ, !isDone);
				if (!isDone)
					btn_shareQQ.setText("领取");
				else
					btn_shareQQ.setText("已领取");
			} else if (dt.getAction().equalsIgnoreCase("shareWechat")) {
				boolean isDone = dt.getProgress() > 0;
				UIUtils.setButtonEnabled(context, btn_shareWx, !isDone);
				if (!isDone)
					btn_shareWx.setText("领取");
				else
					btn_shareWx.setText("已领取");
			}
		}
	}

	/**
	 * Done disables the sign-in button and marks it claimed; not done enables it and labels it
	 * claim.
	 */
	private void setSingState(boolean isDone) {
		UIUtils.setButtonEnabled(context, btn_signin, !isDone);
		if (!isDone)
			btn_signin.setText("领取");
		else
			btn_signin.setText("已领取");
	}

	/**
	 * Handles every "wxShard" broadcast without reading the intent, and reports it as a finished
	 * WeChat share.
	 */
	class WxReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			TaskActivity.this.shardDone();
		}
	}

	@Override
	public void onMessageResponse(Response response) {
		Log.w("BaseActivity", "处理数据：" + response.getResponseText());
		CommonResponseEntity msg = (CommonResponseEntity) response
				.getResponseEntity();

		if (WSAction.TaskComplete.equals(msg.getType(), msg.getOpera())) {
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.registerTypeAdapter(Timestamp.class,
					new TimestampTypeAdapter())
					.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
			JSONObject jsonObject;
			try {
				jsonObject = msg.getParam();
				String taskAction = jsonObject.getString("taskAction");
				if (taskAction.equalsIgnoreCase("sign")) {
					setSingState(true);
				} else if (taskAction.equalsIgnoreCase("shareQQ")) {
					UIUtils.setButtonEnabled(context, btn_shareQQ, false);
					btn_shareQQ.setText("已领取");
				}
				if (jsonObject.has("credit"))
					SystemConfig.getMainUser()
							.setPoint(jsonObject.getInt("credit"));

				if (jsonObject.has("privateLetterNum")) {
					SystemConfig.getMainUser().setPrivateLetterNum(
							jsonObject.getInt("privateLetterNum"));
					// Re-reads the count from the main user so the label matches the value just
					// stored.
					txt_num.setText(String.format(getString(R.string.msg_number),
							SystemConfig.getMainUser().getPrivateLetterNum()));
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

		}
		super.onMessageResponse(response);
	}

}
