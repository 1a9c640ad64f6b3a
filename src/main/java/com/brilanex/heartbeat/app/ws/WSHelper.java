/*
 * Keeps one app-wide WebSocket connection alive and routes its traffic. connect() opens the socket
 * through AsyncHttpClient, and the connect callback installs the per-socket callbacks and starts a
 * 10 s ping loop. Socket events are turned into messages for a main-looper Handler, which runs
 * response handling, reconnects, pings and connect timeouts in order on the main thread. Incoming
 * text goes to the registered IWebSocketPage listeners; with none registered, some message types
 * become system notifications or a call screen. Text sent while disconnected is queued and sent on
 * the next open. Liveness depends on a pong within 15 s.
 */
package com.brilanex.heartbeat.app.ws;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;
import com.brilanex.heartbeat.app.AppContext;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.CallInviterInfo;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.websocket.CommonResponse;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.activity.WelcomeActivity;
import com.brilanex.heartbeat.app.websocket.ErrorResponse;
import com.brilanex.heartbeat.app.websocket.IWebSocketPage;
import com.brilanex.heartbeat.app.websocket.TextResponse;
import com.brilanex.heartbeat.app.websocket.WebSocketSetting;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WSHelper {
	public static final int STATUS_INIT = 0;//未连接
	public static final int STATUS_CONNECTING = 1;//连接中
	public static final int STATUS_CONNECTED = 2;//已连接上
	public static final int STATUS_CONNECT_ERROR = 3;//连接错误的，需要重新连接
	/**
	 * Current state, one of the STATUS_ constants; written by connect(), both socket callbacks,
	 * disconnect() and the timeout branch of mHandler.
	 */
	private int mStatus = STATUS_INIT;
	public static final int STATUS_CLOSED = 4;//人为断开关闭
	/**
	 * Shared notification id for every putSystemnNotify call, so a new notice replaces the one
	 * already shown.
	 */
	private static final int NOTIFICATION_FLAG = 17;
	/**
	 * what-codes for mHandler; each socket event or timer becomes one of these so its work runs on
	 * the main looper.
	 */
	private static final int MSG_RESPONSE = 1;
	private static final int MSG_RECONNECT = 2;
	private static final int MSG_PING = 3;
	private static final int MSG_TIMEOUT = 4;
	private WebSocket mWs;
	/**
	 * Copy-on-write so listeners can be added or removed while a dispatch loop is iterating,
	 * without ConcurrentModificationException.
	 */
	private List<IWebSocketPage> callbacks = new CopyOnWriteArrayList<>();
	private static final String TAG = "WSHelper";
	/**
	 * Texts that sendText could not deliver, kept in arrival order and drained front-first on the
	 * next successful open.
	 */
	private List<String> mSendingList = new CopyOnWriteArrayList<>();
	private long mStartConnectingTime;
	/**
	 * Refreshed on open and on every pong; isConnected() compares it against the current time.
	 */
	private long mLastPongTime;

	private WSHelper() {
	}

	/**
	 * Holder idiom: the instance is built when this nested class is first loaded, which the JVM
	 * does once and thread-safely.
	 */
	private static class InnerClass {
		private static final WSHelper instance = new WSHelper();

	}

	/**
	 * Id of the call-invitation notification, so a cancelled or closed room can remove exactly
	 * that notice.
	 */
	private static final int NotifyID_Call = 1003;

	public static WSHelper getInstance() {
		return InnerClass.instance;
	}

	/**
	 * Builds the URL from the stored user if it is empty, and gives up when there is no user. A
	 * call that finds the socket connected or a connect already pending changes nothing.
	 */
	public synchronized void connect() {
		String ws = WebSocketSetting.getConnectUrl();
		if (TextUtils.isEmpty(ws)) {
			//说明重新启动过
			User user = SystemConfig.getMainUser();
			Log.e(TAG, "ws地址为空,尝试重新获取地址:" + user);
			if (user == null) {
				return;
			}
			String loginName = SystemConfig.getMainUser().getPhoneNumber();
			String token = SystemConfig.getMainUser().getTokenId();
			AppContext.instance().initWebSocket(loginName, token);
			ws = WebSocketSetting.getConnectUrl();
			Log.e(TAG, "WS重启获取地址:" + ws);
		}
		Log.d(TAG, "connect:" + ws + " " + mWs + " / status: " + mStatus);

		if (mWs != null && mStatus == STATUS_CONNECTED) {
			Log.d(TAG, "已连接:" + ws + ",忽略");
			return;
		}

		if (mStatus == STATUS_CONNECTING) {
			Log.d(TAG, "WS正在连接...");
			return;
		}

		mStatus = STATUS_CONNECTING;
		Log.e(TAG, "开始连接connecting:" + ws);
		mStartConnectingTime = System.currentTimeMillis();
		// Fires 1200 ms later; the handler treats a connect still pending after at least 1000 ms
		// as failed and retries.
		mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 1200);
		AsyncHttpClient.WebSocketConnectCallback connectCallback = new AsyncHttpClient.WebSocketConnectCallback() {
			@Override
			public void onCompleted(Exception ex, WebSocket webSocket) {
				if (ex != null) {
					ex.printStackTrace();
					Log.e(TAG, "连接失败open error:" + ex.getMessage());
					mStatus = STATUS_CONNECT_ERROR;
					mHandler.removeMessages(MSG_RECONNECT);
					// Removing any pending reconnect first leaves one retry queued; it runs 100 ms
					// later with no backoff.
					mHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 100);
					return;
				}

				// 发送断线期间缓存的消息
				while (mSendingList.size() > 0) {
					String str = mSendingList.remove(0);
					webSocket.send(str);
				}
				mWs = webSocket;
				mStatus = STATUS_CONNECTED;
				// Without this reset, a pong time left from an older socket could make
				// isConnected() false right after opening.
				mLastPongTime = System.currentTimeMillis();
				Log.d(TAG, "open连接了：" + webSocket + " / " + mStatus);
				mHandler.removeMessages(MSG_TIMEOUT);
				// Cancelling an earlier ping message before scheduling keeps a single 10 s ping
				// loop running.
				mHandler.removeMessages(MSG_PING);
				mHandler.sendEmptyMessageDelayed(MSG_PING, 10000);

				for (IWebSocketPage callback : callbacks) {
					callback.onConnected();
				}

				// Announces the connected state app-wide with the state value as an extra.
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("state", STATUS_CONNECTED);
				intent.setAction("com.vto.wsstate");
				AppContext.instance().sendBroadcast(intent);

				webSocket.setStringCallback(new WebSocket.StringCallback() {
					@Override
					public void onStringAvailable(String s) {
						// Text arrives on the library's thread and is handed to the main looper,
						// so handleResponse and the listeners run there.
						mHandler.sendMessage(mHandler.obtainMessage(MSG_RESPONSE, s));
					}
				});
				webSocket.setClosedCallback(new CompletedCallback() {
					@Override
					public void onCompleted(Exception ex) {
						if (ex != null) {
							ex.printStackTrace();
						}
						Log.d(TAG, "ws 被关闭:" + (ex != null ? ex.getMessage() : ""));
						// Dropping the socket and returning to INIT lets the queued reconnect()
						// open a fresh connection.
						mWs = null;
						mStatus = STATUS_INIT;
						mHandler.removeMessages(MSG_RECONNECT);
						mHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 100);
					}
				});
				webSocket.setPingCallback(new WebSocket.PingCallback() {
					@Override
					public void onPingReceived(String s) {
						Log.d(TAG, "WS ping !!!!" + s);
					}
				});
				webSocket.setPongCallback(new WebSocket.PongCallback() {
					@Override
					public void onPongReceived(String s) {
						Log.e(TAG, "WS pong !!!!" + s);
						// Each pong extends the 15 s liveness window checked by isConnected().
						mLastPongTime = System.currentTimeMillis();
					}
				});
				webSocket.setEndCallback(new CompletedCallback() {
					@Override
					public void onCompleted(Exception ex) {
						Log.d(TAG, "WS end !!!!");
					}
				});
			}
		};

		AsyncHttpGet get = new AsyncHttpGet(ws.replace("ws://", "http://").replace("wss://", "https://"));
		//设置连接超时
		get.setTimeout(1000);
		// The empty string is passed as the protocol argument.
		AsyncHttpClient.getDefaultInstance().websocket(get, "", connectCallback);
	}

	/**
	 * Does nothing when no URL is configured, so nothing is queued then. When not connected, the
	 * text is queued, every listener receives error code 2 on the main thread, and a reconnect is
	 * scheduled. Several failed sends can queue several reconnects; after the first one, connect()
	 * returns early while the status is CONNECTING.
	 */
	public synchronized void sendText(String json) {
		String url = WebSocketSetting.getConnectUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}

		Log.e(TAG, "WS:" + mWs + ", 发送消息:" + json);
		if (isConnected()) {
			mWs.send(json);
		} else {
			Log.e(TAG, "ws已断开，发送失败:" + callbacks.size());
			mSendingList.add(json);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IWebSocketPage calllback : callbacks) {
						Log.e(TAG, "execute callback:" + calllback);
						ErrorResponse errorResponse = new ErrorResponse();
						errorResponse.setErrorCode(2);
						errorResponse.setCause(new Throwable("WebSocketService dose not bind!"));
						errorResponse.setRequestText(json);
						onSendMessageError(errorResponse, calllback);
					}
				}
			});

			mHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 100);
		}

	}

	public synchronized void disconnect() {
		Log.e(TAG, "disconnect");
		if (mWs != null) {
			mWs.close();
		}
		// reconnect() returns early while the status is CLOSED.
		mStatus = STATUS_CLOSED;
	}

	public boolean isConnected() {
		// Requires a recent pong, not just an open socket: a pong at t counts until t+14999 ms and
		// is stale at t+15000. abs() keeps a clock stepping backwards from failing the check.
		return mWs != null && mStatus == STATUS_CONNECTED && Math.abs(System.currentTimeMillis() - mLastPongTime) < 15000;
	}

	/**
	 * Stale or missing sockets are closed and replaced. Closing one fires its closed callback,
	 * which schedules a further reconnect.
	 */
	public void reconnect() {
		Log.d(TAG, "reconnect:" + mWs + " / status: " + mStatus);

		if (mStatus == STATUS_CLOSED) {
			Log.d(TAG, "close by hand skip reconnect:" + mWs);
			return;
		}
		if (!isConnected()) {
			if (mWs != null) {
				mWs.close();
				mWs = null;
			}
			connect();

		}
	}

	public void addListener(IWebSocketPage callback) {
		// Duplicates are ignored, so onServiceBindSuccess fires once per registration.
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
			callback.onServiceBindSuccess();
		}
	}

	public void removeListener(IWebSocketPage callback) {
		callbacks.remove(callback);
	}

	/**
	 * Runs on the main looper. Parsed JSON with a true result goes to every listener as a
	 * CommonResponse. A false result becomes error 12 carrying the server code and message, and
	 * unparsable text becomes error 11. When no listener is registered, the text is also passed to
	 * handleDefaultResponse, which parses it again. Empty text is ignored.
	 */
	private void handleResponse(final String text) {
		Log.d(TAG, "返回数据:" + text);
		if (!TextUtils.isEmpty(text)) {
			final TextResponse message = new TextResponse(text);
			try {
				final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
				JSONObject json = new JSONObject(message.getResponseText());
				CommonResponseEntity response = new CommonResponseEntity(json);
				CommonResponse commonResponse = new CommonResponse(message.getResponseText(), response);

				if (response.isResult()) {
					for (IWebSocketPage callback : callbacks) {
						callback.onMessageResponse(commonResponse);
					}
				} else {
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setServerErrorCode(response.getResultCode());
					errorResponse.setErrorCode(12);
					errorResponse.setDescription(commonResponse.getResponseEntity().getResultMsg());
					errorResponse.setResponseText(message.getResponseText());
					errorResponse.setReserved(response);

					for (IWebSocketPage callback : callbacks) {
						onSendMessageError(errorResponse, callback);
					}
				}

			} catch (JSONException e) {
				ErrorResponse errorResponse = new ErrorResponse();
				errorResponse.setResponseText(message.getResponseText());
				errorResponse.setErrorCode(11);
				errorResponse.setCause(e);
				for (IWebSocketPage callback : callbacks) {
					onSendMessageError(errorResponse, callback);
				}
			}


			if (callbacks == null || callbacks.size() <= 0) {
				handleDefaultResponse(message);
			}
		}
	}

	/**
	 * Only codes 1, 2, 3 and 11 get a fixed description. Other codes keep what the caller set; for
	 * error 12 that is the server's result message.
	 */
	public void onSendMessageError(final ErrorResponse error, final IWebSocketPage delivery) {
		switch (error.getErrorCode()) {
			case 1:
				error.setDescription("网络错误1");
				break;
			case 2:
				error.setDescription("网络错误2");
				break;
			case 3:
				error.setDescription("网络错误3");
				break;
			case 11:
				error.setDescription("数据格式异常11");
				break;
		}
		delivery.onSendMessageError(error);
	}

	/**
	 * Parses the text again and returns quietly if it is not valid JSON. It then picks one branch
	 * by the type/opera pair as matched by WSAction, so each message produces at most one notice.
	 */
	private void handleDefaultResponse(TextResponse message) {
		Log.w(TAG, "No mSocketListener and onMessageResponse");
		final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		CommonResponseEntity response = null;
		try {
			JSONObject json = new JSONObject(message.getResponseText());
			response = new CommonResponseEntity(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (response == null) {
			return;
		}
		//邀请通话
		if (WSAction.Invitation.equals(response.getType(), response.getOpera()) && response.getCount() < 1) {
			Log.w(TAG, "处理通话数据：" + message.getResponseText());
			String mode = "";
			try {
				mode = response.getParam().getString("callMode");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			CallInviterInfo inviterInfo = gson.fromJson(response.getParam().toString(), CallInviterInfo.class);
			String invaiterName = "有人";
			if (inviterInfo != null) {
				invaiterName = inviterInfo.getInviterBaseInfo().getNickName();
			}
			Intent intent = new Intent();
			intent.putExtra("callDir", "rece");
			String info = response.getParam().toString();
			intent.putExtra("callInfo", info);
			String title = "语音邀请";
			String text = invaiterName + "邀请你语音聊天";
			// Only a callMode of "voice" (any case) opens the voice page. Anything else, including
			// a missing field that leaves mode empty, opens the video page.
			if ("voice".equalsIgnoreCase(mode)) {
				intent.setClass(AppContext.instance(), WelcomeActivity.class);
				intent.putExtra("page", "voiceCall");
			} else {
				title = "视频邀请";
				text = invaiterName + "邀请你视频聊天";
				intent.setClass(AppContext.instance(), WelcomeActivity.class);
				intent.putExtra("page", "videoCall");
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.instance().startActivity(intent);
			//强制唤醒屏幕
			PowerManager pm = (PowerManager) AppContext.instance().getSystemService(AppContext.POWER_SERVICE);
			PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
			mWakeLock.acquire();
			mWakeLock.release();
			// Posted under NotifyID_Call so the cancel/close branch below can remove it.
			Utils.showNotificationAuto(AppContext.instance(), true, "你收到了 " + invaiterName + "的邀请", R.drawable.call, title,
					text, intent, NotifyID_Call);

		} else if (WSAction.CancelRoom.equals(response.getType(), response.getOpera()) || WSAction.CloseRoom.equals(response.getType(), response.getOpera())) {
			Intent intent = new Intent(AppContext.instance(),WelcomeActivity.class);
			putSystemnNotify("你有未接来电，点击查看",intent);
			intent.putExtra("page", "chat");
			// Clears undoIntent and removes the pending call notification.
			SystemConfig.undoIntent = null;//不弹起页面来
			NotificationManager nm = (NotificationManager) AppContext.instance().getSystemService(AppContext.NOTIFICATION_SERVICE);
			nm.cancel(NotifyID_Call);
		} else if (WSAction.NewMsgChat.equals(response.getType(), response.getOpera())) {
			Log.w(TAG, "处理数据：" + message.getResponseText());
			Intent intent = new Intent(AppContext.instance(), WelcomeActivity.class);
			intent.putExtra("page", "chat");
			putSystemnNotify("你有未读消息，点击查看",intent);
		} else if (WSAction.ToTheAccount.equals(response.getType(), response.getOpera())) {
			Log.w(TAG, "处理数据：" + message.getResponseText());
			Intent intent = new Intent(AppContext.instance(), WelcomeActivity.class);
			intent.putExtra("page", "bill");
			putSystemnNotify("你有一笔颜值到账了，点击查看",intent);
		}else if (WSAction.ReceivedGift.equals(response.getType(), response.getOpera())) {
			Log.w(TAG, "处理数据：" + message.getResponseText());
			Intent intent = new Intent(AppContext.instance(), WelcomeActivity.class);
			intent.putExtra("page", "bill");
			putSystemnNotify("有人赠送给你礼物，点击查看",intent);
		}
		else if (WSAction.VisitorNubChanged.equals(response.getType(), response.getOpera())) {
			Log.w(TAG, "处理数据：" + message.getResponseText());
			Intent intent = new Intent(AppContext.instance(), WelcomeActivity.class);
			intent.putExtra("page", "visitor");
			final String sex = Utils.getValue(AppContext.instance(), "sex");

			// The visitor notice is shown only when the stored "sex" value equals "w", ignoring
			// case.
			if("w".equalsIgnoreCase(sex))
				putSystemnNotify("有人对你感兴趣，点击查看",intent);
		}
	}

	private void putSystemnNotify(String whyTitle, Intent intent) {
		putSystemnNotify(whyTitle,intent,false);
	}

	/**
	 * isStart false adds the default sound, vibration and lights.
	 */
	private void putSystemnNotify(String whyTitle, Intent intent, boolean isStart) {
		Notification.Builder builder = new Notification.Builder(AppContext.instance());
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setContentTitle(AppContext.instance().getString(R.string.app_name));
		builder.setContentText(whyTitle);
		builder.setAutoCancel(false);

		if (!isStart) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		}

		// A fixed request code, with every intent aimed at WelcomeActivity, maps all calls to one
		// PendingIntent slot. FLAG_UPDATE_CURRENT then overwrites its extras with those of the
		// latest intent.
		final int tag = 115;
		PendingIntent pendingIntent = PendingIntent
				.getActivity(AppContext.instance(), tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		//设置通知主题的意图
		builder.setContentIntent(pendingIntent);

		Notification notification = builder.build();
		NotificationManager nm = (NotificationManager) AppContext.instance().getSystemService(AppContext.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_FLAG, notification);
	}

	/**
	 * Bound to the main looper, so delayed retries, pings and timeouts run in order with response
	 * handling.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_RESPONSE: {
					handleResponse((String) msg.obj);
					break;
				}
				case MSG_RECONNECT:
					reconnect();
					break;
				case MSG_PING:
					ping();
					break;
				case MSG_TIMEOUT:
					// Acts only if the attempt is still pending with no socket. Started at t and
					// fired at t+1200, the elapsed 1200 ms is at least 1000, so the attempt is
					// marked an error and reconnect() starts a new one.
					if (mStatus == STATUS_CONNECTING && mWs == null) {
						if (Math.abs(System.currentTimeMillis() - mStartConnectingTime) >= 1000) {
							Log.d(TAG, "超時重連");
							mStatus = STATUS_CONNECT_ERROR;
							reconnect();
						}
					}
					break;
			}
		}
	};

	private void ping() {
		if (mWs != null && mStatus == STATUS_CONNECTED) {
			mWs.ping("ping :" + System.currentTimeMillis());
			Log.e(TAG, "ping: " + System.currentTimeMillis());
		}
		// Reschedules unconditionally, so the loop keeps ticking while disconnected and resumes
		// pinging once connected.
		mHandler.sendEmptyMessageDelayed(MSG_PING, 10000);
	}

	/**
	 * Public entry point that runs the same liveness check and reconnect as reconnect().
	 */
	public void check() {
		reconnect();
	}
}
