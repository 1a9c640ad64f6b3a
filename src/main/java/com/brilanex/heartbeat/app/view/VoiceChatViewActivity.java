/*
 * Runs a one-to-one voice call screen for both the caller and the callee, driven by room messages
 * exchanged through sendText and answered in onMessageResponse. initData decides the direction
 * from the launching intent and fills the target user's details, after which initControl, initView
 * and setListener build the waiting layer unless isEnd was set. Server replies move curStatus
 * between SEND or RECE, DOING and END: CreateRoom or JoinRoom replies join the RtcEngine channel
 * named by roomId and start a heartbeat chain, and CloseRoom swaps to the end layer with duration
 * and coin totals. onDestroy leaves the channel, destroys the engine and stops any timer, tone,
 * ringtone or vibration still running.
 */
package com.brilanex.heartbeat.app.view;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.common.SoundPlayUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.util.ToastUtils;
import com.brilanex.heartbeat.app.view.activity.InformActivity;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Appoint;
import com.brilanex.heartbeat.app.websocket.ErrorResponse;
import com.brilanex.heartbeat.app.websocket.Response;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//通话类（不管是视频对方，还是接收等待确认中，都建立这个）

public class VoiceChatViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Call states kept in curStatus: SEND is an outgoing call waiting for an answer, RECE an
     * incoming call waiting for the user, DOING a connected call and END a finished one. onKeyDown
     * and the CancelRoom and CloseRoom replies pick their behaviour from these values, and
     * SetCallState uses the same numbers to choose which layer to show.
     */
    private static final int CALL_STATE_SEND = 0;
    private static final int CALL_STATE_RECE = 1;
    private static final int CALL_STATE_DOING = 2;
    private static final int CALL_STATE_END = 3;

    /**
     * Permission request codes; the camera code works out to 23, but onRequestPermissionsResult
     * only acts on 22, so the camera answer is never handled.
     */
    private final static int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private final static int PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1;


    //对方等待层
    private View view_wait;
    private ImageView img_head_wait;
    private TextView txt_info_wait;
    private Chronometer timer_wait;
    private View view_cancelCall;
    private View view_ask;
    private TextView txt_call_price;
    /**
     * Background cover image; CreateRooming shows it when the server sends a cover, and it is
     * hidden for incoming calls and again once the call connects.
     */
    private ImageView img_bk;

    //通话中层
    private View view_work;
    /**
     * Coin balance line on the call layer, filled from the JoinRoom "coin" value and refreshed by
     * VideoMeneyChanged messages.
     */
    private TextView txt_residual;
    private ImageView img_head_work;
    private TextView txt_info_work;
    /**
     * Talk timer; SetCallState(CALL_STATE_DOING) resets its base to the current elapsed-realtime
     * clock so it starts from 00:00 on connect.
     */
    private Chronometer timer_connect;

    //通话结束层
    private View view_end;
    private ImageView img_head_end;
    /**
     * End-layer texts: the duration string from getTimePass and the earned or spent coin amount
     * from the CloseRoom reply.
     */
    private TextView txt_time_end;
    private TextView txt_pay_end;


    /**
     * Created by initializeAgoraEngine only after the microphone permission is granted and cleared
     * in onDestroy; joinChannel and the mute and speaker handlers call it without a null check.
     */
    protected RtcEngine mRtcEngine;// Tutorial Step 1

    /**
     * Only an outgoing call reads this from the intent; it goes into the CreateRoom request, and a
     * non-empty value makes the CreateRoom reply set Fragment_Appoint.isNewDone.
     */
    private String orderId;//派单ID——为空时无效
    private int orderPrice;//派单的价格 暂时未用
    protected String targetUserId;//对象userId
    protected String targetSex;//对象性别
    private String targetName;//对象昵称
    private String targetHead;//对象头像（路径）
    /**
     * Outgoing calls parse it from the "callPrice" extra and a CreateRooming reply may replace it;
     * incoming calls set it only when the main user is not a girl, and it feeds the price label
     * and the call-layer info line.
     */
    private Double price;    //对方每分钟的价格
    /**
     * True when the intent's callDir is "rece", or after an Invitation arrives on a finished call;
     * it selects the incoming branches of initView, SetCallState and the message handlers.
     */
    private boolean isReceiveed;//是否是收到邀请
    /**
     * Thirty-second no-answer timer, created only for outgoing calls and cancelled by the
     * CreateRoom, JoinRoom and CancelRoom replies and by onDestroy.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Comes from the server: the invitation for incoming calls, CreateRooming or CreateRoom
     * replies for outgoing ones, and RejoinRoom. It names the RtcEngine channel and goes into
     * every room message; while it is null or empty the back key and cancel button just finish the
     * screen.
     */
    protected String roomId;

    /**
     * Starts at 0, which equals CALL_STATE_SEND, until initData sets the real direction.
     */
    private int curStatus;
    /**
     * Read in onCreate after super.onCreate; it chooses between the "target" and "me" balance
     * formats in the JoinRoom and coin-change handlers.
     */
    private boolean isGirl_mainUser;

    /**
     * Set by initData when the call must not go ahead (an invitation older than a minute, or
     * calling yourself); initControl, initView and setListener return at once when it is true.
     */
    private boolean isEnd;
    private int rtcEngineUID;

    /**
     * Set to the wall-clock time at which a CreateRoom or JoinRoom reply connects the call;
     * getTimePass measures the call length from it.
     */
    private Timestamp startIime;

    private MediaPlayer mediaPlayer;

    /**
     * Parsed invitation; initView reads its invitTime to back-date the waiting timer, and
     * SetCallState reads the inviter's nickname.
     */
    Inviter responseEntity;

    /**
     * Gson target for the invitation JSON from the intent or an Invitation message; Gson fills
     * these fields by their names, so the JSON keys must match them exactly.
     */
    private class Inviter {//邀请者
        private UserBaseInfo inviterBaseInfo;
        private Timestamp invitTime;
        private String roomId;
    }


    // Setup the callback in Android Main Thread.
    protected IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {


        @Override
        public void onUserOffline(final int uid, int reason) { // Tutorial Step 4
            // Handing the event to the UI thread keeps onRemoteUserLeft on the main thread, the
            // same as the other Activity code.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserLeft(uid, reason);
                }
            });
        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) { // Tutorial Step 6
            // Handed to the UI thread because onRemoteUserVoiceMuted shows a toast, which needs
            // the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserVoiceMuted(uid, muted);
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags keep the screen on during the call, block screenshots through FLAG_SECURE,
        // and later let the call show over the lock screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Fetched first because initView switches it to ringtone mode with the speaker on, and
        // onDestroy puts it back to normal mode.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        setContentView(R.layout.activity_voice_chat_view);
        SystemConfig.undoIntent = null;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Ask for the microphone permission at runtime.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
            // The engine is created here only when the microphone is already granted; otherwise
            // checkSelfPermission starts a request and onRequestPermissionsResult creates it after
            // the grant.
            initAgoraEngineAndJoinChannel();
        }
        isGirl_mainUser = SystemConfig.getMainUser().isGirl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With an active room the back key never finishes directly: it sends CloseRoom during a
        // call or CancelRoom while waiting in either direction, consumes the key, and leaves
        // closing to the server's reply. Without a room, or in the end state, it finishes at once.
        if (keyCode == event.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (roomId != null && !TextUtils.isEmpty(roomId) && CALL_STATE_END != curStatus) {
                if (CALL_STATE_DOING == curStatus) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("roomId", roomId);
                    sendText(WSAction.CloseRoom.getType(), WSAction.CloseRoom.getAction(), params);
                    return true;
                } else if (CALL_STATE_SEND == curStatus) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("roomId", roomId);
                    sendText(WSAction.CancelRoom.getType(), WSAction.CancelRoom.getAction(), params);
                    return true;
                } else if (CALL_STATE_RECE == curStatus) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("roomId", roomId);
                    sendText(WSAction.CancelRoom.getType(), WSAction.CancelRoom.getAction(), params);
                    return true;
                }
            } else {
                Utils.finish(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only if the permission is already granted; otherwise it starts the system
     * request and returns false, and the answer arrives later in onRequestPermissionsResult with
     * the same request code.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        Log.i("BaseActivity", "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * An empty grantResults array, as when the dialog is dismissed, counts as a denial and
     * finishes the screen. On a grant it also asks for the camera before creating the engine, but
     * that answer carries code 23 and is not acted on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        Log.i("BaseActivity", "onRequestPermissionsResult "
                + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "") + " " + requestCode);

        if (requestCode == PERMISSION_REQ_ID_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA);
                initAgoraEngineAndJoinChannel();
            } else {
                showLongToast("No permission for " + Manifest.permission.RECORD_AUDIO);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // leaveChannel runs before RtcEngine.destroy so the channel is left while the engine still
        // exists; it also removes any pending heartbeat post, so no HeartBeat is sent after the
        // screen is gone.
        super.onDestroy();
        leaveChannel();
        RtcEngine.destroy();// Tutorial Step 5
        mRtcEngine = null;
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (ringtone != null) {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
        }
        if (vibrator != null)
            vibrator.cancel();
        // Undoes the ringtone mode set in initView and any microphone mute, so other apps get
        // normal audio routing back.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
    }

    /**
     * Binds the three layers (waiting, in call, ended) and loads the target's avatar into each one
     * from the domain root plus targetHead, so initData must already have filled targetHead.
     */
    @Override
    protected void initControl() {
        if (isEnd) {
            return;
        }
        view_wait = findViewById(R.id.layout_call);
        img_bk = (ImageView) findViewById(R.id.iv_bg);
        img_head_wait = (ImageView) findViewById(R.id.iv_head_call);
        BitmapUtil.autoPlaceImage(context, img_head_wait, AddrUtils.getRootURL_Domain() + targetHead, 200, 200);
        txt_info_wait = (TextView) findViewById(R.id.tv_info_call);
        timer_wait = (Chronometer) findViewById(R.id.timer_call);
        view_cancelCall = findViewById(R.id.btn_call_cancel);
        view_ask = findViewById(R.id.layout_ask);
        txt_call_price = (TextView) findViewById(R.id.call_price);

        view_work = findViewById(R.id.layout_work);
        img_head_work = (ImageView) findViewById(R.id.iv_head_work);
        BitmapUtil.autoPlaceImage(context, img_head_work, AddrUtils.getRootURL_Domain() + targetHead, 200, 200);
        txt_info_work = (TextView) findViewById(R.id.tv_info_work);
        timer_connect = (Chronometer) findViewById(R.id.timer_cannect);
        txt_residual = (TextView) findViewById(R.id.tv_residual);

        view_end = findViewById(R.id.layout_end);
        img_head_end = (ImageView) findViewById(R.id.iv_head_end);
        BitmapUtil.autoPlaceImage(context, img_head_end, AddrUtils.getRootURL_Domain() + targetHead, 200, 200);
        txt_time_end = (TextView) findViewById(R.id.tv_time_end);
        txt_pay_end = (TextView) findViewById(R.id.tv_pay_end);
    }

    @Override
    protected void initView() {
        if (isEnd) {
            return;
        }
        // Every call starts on the waiting layer; the call and end layers appear only through
        // SetCallState.
        view_wait.setVisibility(View.VISIBLE);
        view_work.setVisibility(View.GONE);
        view_end.setVisibility(View.GONE);


        // Incoming call: the name comes first and the span colours characters 0 up to the name's
        // length; for a name "Ann" the first three characters are yellow and the rest stays plain.
        if (isReceiveed) {
            String pre = getString(R.string.call_receing_voice);
            String connectInfo = targetName + pre + "...";
            SpannableStringBuilder builder = new SpannableStringBuilder(connectInfo);
            ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.YELLOW);
            builder.setSpan(yellowSpan, 0, targetName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt_info_wait.setText(builder);

            view_ask.setVisibility(View.VISIBLE);
            view_cancelCall.setVisibility(View.GONE);
            // The waiting timer is back-dated by the time since the invitation, so it shows time
            // since the invite rather than since the screen opened; an invite 12 s old gives base
            // = now − 12000 and the timer reads 00:12.
            long time = System.currentTimeMillis()
                    - responseEntity.invitTime.getTime();
            timer_wait.setBase(SystemClock.elapsedRealtime() - time);
            timer_wait.start();

            img_bk.setVisibility(View.GONE);
            txt_call_price.setVisibility(View.INVISIBLE);

            // Ringing takes priority over vibration; only when the sound setting is off does the
            // shake setting start the vibrator.
            if (SoundPlayUtils.isIsPlaySound()) {
                Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                audioManager.setSpeakerphoneOn(true);
                ringtone = RingtoneManager.getRingtone(this, ringUri);
                ringtone.play();
            } else if (SoundPlayUtils.isIsShake()) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Waits 1000 ms, vibrates 1000 ms, pauses 2000 ms and vibrates 50 ms; repeat index
                // 0 loops the whole pattern until vibrator.cancel is called.
                long pattern[] = {1000, 1000, 2000, 50};
                vibrator.vibrate(pattern, 0);
            }
        } else {
            // Outgoing call: the prefix comes first, so the yellow span runs from pre.length() to
            // pre.length() plus the name's length.
            String pre = getString(R.string.call_calling_voice);
            String connectInfo = pre + targetName + "...";
            SpannableStringBuilder builder = new SpannableStringBuilder(connectInfo);
            ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.YELLOW);
            builder.setSpan(yellowSpan, pre.length(), pre.length() + targetName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt_info_wait.setText(builder);
            // A price under 1 hides the price label instead of showing a zero-like value.
            if (price < 1) {
                txt_call_price.setVisibility(View.INVISIBLE);
            } else {
                txt_call_price.setText(String.format(getString(R.string.format_price_float), price));
            }

            view_ask.setVisibility(View.GONE);
            view_cancelCall.setVisibility(View.VISIBLE);

            //开始计时：
            timer_wait.setBase(SystemClock.elapsedRealtime());
            timer_wait.start();

            // The wait tone loops until a CreateRoom reply, a cancel or reject, or onDestroy stops
            // it.
            if (SoundPlayUtils.isIsPlaySound()) {
                mediaPlayer = MediaPlayer.create(this, R.raw.wait);
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }

            //启动30秒（半分钟）倒计时，无应答时提示对方可能不在手机旁
            mCountDownTimer = new CountDownTimer(1000 * 30, 1000 * 30) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Log.i("BaseActivity", "countDownTimer finished");
                    ToastUtils.showLongToast(context, getString(R.string.video_called_unnear_by_phone_tip));
                }
            };
            mCountDownTimer.start();

        }
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        // Any callDir other than "rece", including a missing extra, is treated as an outgoing
        // call.
        isReceiveed = "rece".equals(intent.getStringExtra("callDir"));
        if (isReceiveed) {
            curStatus = CALL_STATE_RECE;
            String info = intent.getStringExtra("callInfo");
            Log.w("xxxddd", "info:" + info);
            // The custom adapter parses Timestamp fields such as invitTime, and the date format
            // covers other date values in the invitation JSON.
            Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
            responseEntity = gson.fromJson(info, Inviter.class);
            targetUserId = responseEntity.inviterBaseInfo.getUserId();
            targetName = responseEntity.inviterBaseInfo.getNickName();
            targetHead = responseEntity.inviterBaseInfo.getHeadIconPath();
            targetSex = responseEntity.inviterBaseInfo.getSex();

            // For a male main user the price shown during an incoming call is his own configured
            // video price.
            if (!SystemConfig.getMainUser().isGirl()) {
                price = (double) SystemConfig.getMainUser().getVideoPrice();
            }
            roomId = responseEntity.roomId;
            long passTime = System.currentTimeMillis()
                    - responseEntity.invitTime.getTime();

            Log.w("xxxddd", "passTime:" + passTime + "  System.currentTimeMillis():" + (System.currentTimeMillis()) +
                    "   responseEntity.invitTime.getTime():" + responseEntity.invitTime.getTime() +
                    "   responseEntity.invitTime:" + responseEntity.invitTime.toString());

            // Invitations older than 60 000 ms are dropped: a 75 s old invite shows a timeout
            // toast, finishes the screen and sets isEnd so the later setup steps return early.
            if (passTime > 1000 * 60) {
                showLongToast("呼叫已超时");
                Utils.finish(this);
                isEnd = true;
            }
        } else {
            curStatus = CALL_STATE_SEND;
            targetUserId = intent.getStringExtra("userId");
            // Calling your own user id finishes the screen at once and stops reading the other
            // extras.
            if (targetUserId.equalsIgnoreCase(SystemConfig.getMainUser().getUserId())) {
                Utils.finish(this);
                isEnd = true;
                return;
            }
            orderId = intent.getStringExtra("orderId");
            targetName = intent.getStringExtra("nickName");
            targetHead = intent.getStringExtra("headicon");
            targetSex = intent.getStringExtra("sex");

            // The price extra must hold a number string; Double.parseDouble throws on anything
            // else.
            price = Double.parseDouble(intent.getStringExtra("callPrice"));
            Log.w("BaseActivity",
                    "语音者：" + targetName + "   发起对象ID：" + targetUserId + "  订单ID：" + orderId);
        }
    }


    //当服务Bind完系统的保定Service后回调
    @Override
    public void onServiceBindSuccess() {
        //发起者才发送信息，接受者不主动创建房间
        if (!isReceiveed) {
            // Only the caller asks for a room. The server answers first with CreateRooming while
            // waiting and then with CreateRoom once the call connects; orderId may be null.
            Map<String, Object> params = new HashMap<>();
            params.put("connectUserId", targetUserId);
            params.put("callMode", "voice");
            params.put("orderId", orderId);
            sendText(WSAction.CreateRoom.getType(), WSAction.CreateRoom.getAction(), params);
        }
    }

    @Override
    protected void setListener() {
        if (isEnd) {
            return;
        }
        findViewById(R.id.btn_call_cancel).setOnClickListener(this);
        findViewById(R.id.btn_rece_accept).setOnClickListener(this);
        findViewById(R.id.btn_rece_reject).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        findViewById(R.id.iv_inform).setOnClickListener(this);

        // Removes a posted notification with id 1003 once the call screen is set up.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1003);


    }

    @Override
    public void onClick(View v) {
        Map<String, Object> params = new HashMap<>();
        switch (v.getId()) {
            // With a room it sends CancelRoom and waits for the reply; without one it finishes and
            // falls through into the close case.
            case R.id.btn_call_cancel: {//（通话等待层）取消呼叫
                if (roomId != null && !TextUtils.isEmpty(roomId)) {
                    params.put("roomId", roomId);
                    sendText(WSAction.CancelRoom.getType(), WSAction.CancelRoom.getAction(), params);
                    break;
                }
                Utils.finish(this);
            }
            // 没有房间时继续执行退出
            case R.id.btn_close: {//（通话结束层）退出
                Utils.finish(this);
            }
            break;
            // Accepting only sends JoinRoom; the switch to the call layer, the channel join and
            // the ring stop all happen when the JoinRoom reply arrives.
            case R.id.btn_rece_accept: {//（通话等待层-被叫）接受呼叫
                params.put("roomId", roomId);
                sendText(WSAction.JoinRoom.getType(), WSAction.JoinRoom.getAction(), params);

            }
            break;
            // Rejecting sends the same CancelRoom request; the reply's cancelType and curStatus
            // decide which toast shows before the screen finishes.
            case R.id.btn_rece_reject: {//（通话等待层-被叫）拒绝呼叫
                params.put("roomId", roomId);
                sendText(WSAction.CancelRoom.getType(), WSAction.CancelRoom.getAction(), params);
            }
            break;
            case R.id.iv_inform: {//举报
                // Opens the report screen for the current target user.
                Utils.start_Activity(this, InformActivity.class, new BasicNameValuePair("userId", targetUserId));
            }
            break;
        }
    }

    private void initAgoraEngineAndJoinChannel() {
        // Only creates the engine; the channel is joined later in joinChannel, once the server has
        // supplied roomId.
        initializeAgoraEngine();     // Tutorial Step 1
    }

    // Tutorial Step 1
    private void initializeAgoraEngine() {
        try {
            // Any creation failure is logged and rethrown as a RuntimeException, which ends the
            // app instead of running a call without audio.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);

        } catch (Exception e) {
            Log.e("BaseActivity", Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }


    private void joinChannel() {
        // roomId is the channel name, so both sides must hold the same server room id; the join is
        // issued with a null token.
        Log.w("BaseActivity", "加入视频频道:" + roomId);
        mRtcEngine.joinChannel(null, roomId, "Extra Optional Data", 0); // uid 0: the SDK assigns the uid
        // The first heartbeat goes out 30 s after joining; the runnable then re-posts itself every
        // heartTimeCD.
        handler.postDelayed(runnable, 1000 * 30);
    }

    /**
     * Skips the engine call when the engine was never created, but always removes the pending
     * heartbeat so the chain stops.
     */
    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        handler.removeCallbacks(runnable);
    }


    /**
     * Selected state means muted: the icon is tinted with the primary colour and the local audio
     * stream is muted; pressing again clears both.
     */
    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        mRtcEngine.muteLocalAudioStream(iv.isSelected());//静音或恢复本端音频流发送
    }


    /**
     * Selected state means speaker on, with the same tint toggle as the mute button.
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }
        mRtcEngine.setEnableSpeakerphone(view.isSelected());       //启用或关闭扬声器播放.
    }

    /**
     * Hanging up only sends CloseRoom; the end layer appears when the CloseRoom reply arrives.
     */
    public void onEncCallClicked(View view) { //挂断电话
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        sendText(WSAction.CloseRoom.getType(), WSAction.CloseRoom.getAction(), params);
    }

    private void onRemoteUserLeft(int uid, int reason) {
    }

    /**
     * Shows one of two short toasts depending on whether the remote side muted or unmuted its
     * audio.
     */
    private void onRemoteUserVoiceMuted(int uid, boolean muted) { // Tutorial Step 6

        if (muted) {
            Utils.showShortToast(context, "对方设置了静音");
        } else {
            Utils.showShortToast(context, "对方开启了语音");
        }
    }


    @Override
    public void onMessageResponse(Response response) {

        // Every message is matched by its type and opera pair in the chain below; pairs not
        // matched go to the base class.
        CommonResponseEntity msg = (CommonResponseEntity) response.getResponseEntity();

        //用户创建语音房间成功后返回
        if (WSAction.CreateRoom.equals(msg.getType(), msg.getOpera())) {
            // The callee has answered: the no-answer timer and wait tone stop, roomId is taken
            // from the reply, the start time is recorded and the channel is joined.
            Log.w("BaseActivity", "CreateRoom");
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            if (mediaPlayer != null)
                mediaPlayer.stop();
            try {
                JSONObject data = msg.getParam();
                roomId = (String) data.get("roomId");
                startIime = new Timestamp(System.currentTimeMillis());
                SetCallState(CALL_STATE_DOING);
                joinChannel();
                curStatus = CALL_STATE_DOING;
                // Only calls launched with a non-empty orderId flag the appointment list.
                if (!TextUtils.isEmpty(orderId)) {
                    Fragment_Appoint.isNewDone = true;
                }

                // The cover image is cleared from Glide and hidden so the call layer shows on a
                // plain background.
                Glide.with(context).clear(img_bk);
                img_bk.setVisibility(View.GONE);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //进入语音界面的时候（双方都有）
        else if (WSAction.JoinRoom.equals(msg.getType(), msg.getOpera())) {
            // Connection as seen by the side that joined: it stops every alert (timer, ringtone,
            // wait tone, vibration) and then runs the same connect steps as CreateRoom.
            Log.w("BaseActivity", "JoinRoom");
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            if (ringtone != null)
                ringtone.stop();
            try {
                // Stopping the wait tone is wrapped so a player in a bad state cannot block the
                // rest of the connect steps.
                if (mediaPlayer != null) mediaPlayer.stop();
            } catch (Exception e) {
            }
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
            startIime = new Timestamp(System.currentTimeMillis());
            SetCallState(CALL_STATE_DOING);
            joinChannel();
            curStatus = CALL_STATE_DOING;

            try {
                //统计得到进入语音通话
                double boyTotalAssets = msg.getParam().getDouble("coin");
                txt_residual.setVisibility(View.VISIBLE);
                if (isReceiveed) {
                    if (isGirl_mainUser) {
                        txt_residual.setText(String.format(getString(R.string.format_residual_target), (int) boyTotalAssets));
                    } else {
                        txt_residual.setText(String.format(getString(R.string.format_residual_me), (int) boyTotalAssets));
                    }
                } else {
                    if (isGirl_mainUser) {
                        txt_residual.setText(String.format(getString(R.string.format_residual_target), (int) boyTotalAssets));
                    } else {
                        txt_residual.setText(String.format(getString(R.string.format_residual_me), (int) boyTotalAssets));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (WSAction.CreateRooming.equals(msg.getType(), msg.getOpera())) {
            // Still waiting: the server has made the room, so roomId is known and the back key and
            // cancel button now send CancelRoom.
            Log.w("BaseActivity", "CreateRooming");
            //开始等对方返回呼叫成功
            try {
                JSONObject data = msg.getParam();
                roomId = data.getString("roomId");
                // A non-empty cover replaces the avatar with a full background image loaded at its
                // natural size.
                if (data.has("cover")) {
                    String cover = data.getString("cover");
                    if (!TextUtils.isEmpty(cover)) {
                        img_bk.setVisibility(View.VISIBLE);
                        img_head_wait.setVisibility(View.INVISIBLE);
                        BitmapUtil.autoPlaceImage(context, img_bk, AddrUtils.getRootURL_Domain() + cover, 0, 0);
                    }
                }

                // A server price overrides the intent's price and makes the price label visible
                // even if initView hid it.
                if (data.has("price")) {
                    price = data.getDouble("price");
                    txt_call_price.setVisibility(View.VISIBLE);
                    txt_call_price.setText(String.format(getString(R.string.format_price_float), price));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        //重新加入房间成功
        else if (WSAction.RejoinRoom.equals(msg.getType(), msg.getOpera())) {
            Log.w("BaseActivity", "RejoinRoom");
            try {
                // Only roomId is refreshed; state, timers and the channel are left unchanged.
                roomId = (String) msg.getParam().get("roomId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (WSAction.VidoeModeChanged.equals(msg.getType(), msg.getOpera())) {
            try {
                // Mode 1 selects profile 52 and any other mode selects profile 100 on the engine.
                int quality = (int) msg.getParam().get("mode");
                if (quality == 1) {
                    mRtcEngine.setVideoProfile(52, false);
                } else {
                    mRtcEngine.setVideoProfile(100, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //心跳收发
        else if (WSAction.HeartBeat.equals(msg.getType(), msg.getOpera())) {
        }
        //用户余额不足时
        else if (WSAction.BalanceTooLow.equals(msg.getType(), msg.getOpera())) {//"BalanceTooLow"
            // Only warns; the call keeps running until a SettleRoom or CloseRoom message ends it.
            Log.i("BaseActivity", "receive user balance too low");
            ToastUtils.showLongToast(context, getString(R.string.tip_balance_low_voice));
        }
        //处理单次语音金额变动
        else if (WSAction.VideoMeneyChanged.equals(msg.getType(), msg.getOpera())) {

            try {
                // Reads the new coin total as an int and picks the text format by the same girl or
                // not rule as the JoinRoom handler.
                BigDecimal db = new BigDecimal(msg.getParam().getInt("coin"));
                int newValue = db.intValue();

                if (isReceiveed) {
                    txt_residual.setText(String.format(getString((!isGirl_mainUser) ? R.string.format_residual_me : R.string.format_residual_target), newValue));
                } else {
                    txt_residual.setText(String.format(getString((!isGirl_mainUser) ? R.string.format_residual_me : R.string.format_residual_target), newValue));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        //取消通话（等待层）   被对方取消
        else if (WSAction.CancelRoom.equals(msg.getType(), msg.getOpera())) {
            // The no-answer timer stops whatever the cancel type. In the call or end states no
            // branch below matches, so nothing else happens.
            Log.w("BaseActivity", "CancelRoom");
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            try {
                // A missing cancelType makes get throw JSONException, so the screen stays open.
                // "Cancel" means the call was withdrawn, and any other value is treated as a
                // reject; curStatus tells which side acted, so a caller in SEND getting a reject
                // sees "the other side rejected your invitation".
                if (msg.getParam().get("cancelType").equals("Cancel")) {
                    if (curStatus == CALL_STATE_SEND) {//请求等待接受中，期间被取消
                        showLongToast("你取消了邀请！");
                        Utils.finish(this);
                        if (mediaPlayer != null) {
                            this.mediaPlayer.stop();
                        }
                    } else if (curStatus == CALL_STATE_RECE) {//请求等待被接受中，期间被取消
                        showLongToast("对方取消了邀请！");
                        Utils.finish(this);
                        if (ringtone != null)
                            ringtone.stop();

                        if (vibrator != null) {
                            vibrator.cancel();
                            vibrator = null;
                        }

                    }
                } else {//Reject
                    if (curStatus == CALL_STATE_SEND) {//请求等待接受中，期间被拒绝
                        showLongToast("对方拒绝了你的邀请！");
                        Utils.finish(this);
                        if (mediaPlayer != null)
                            this.mediaPlayer.stop();
                    } else if (curStatus == CALL_STATE_RECE) {//请求等待被接受中，期间被拒绝
                        showLongToast("你拒绝了对方的邀请！");
                        Utils.finish(this);
                        if (ringtone != null)
                            ringtone.stop();

                        if (vibrator != null) {
                            vibrator.cancel();
                            vibrator = null;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //余额不足——自动关闭
        else if (WSAction.SettleRoom.equals(msg.getType(), msg.getOpera())) {
            Log.w("BaseActivity", "SettleRoom");
            // When the balance runs out, the callee only gets a toast while the caller also sends
            // CloseRoom, so the CloseRoom reply ends the call for both. "WARM" only warns.
            if ("BALANCE_HAS_NOT_ENOUGH".equalsIgnoreCase(msg.getResultCode())) {
                if (isReceiveed) {
                    showLongToast("对方余额不足，视频关闭！");
                } else {
                    showLongToast("你的余额不足，视频关闭！");
                    Map<String, Object> params = new HashMap<>();
                    params.put("roomId", roomId);
                    sendText(WSAction.CloseRoom.getType(), WSAction.CloseRoom.getAction(), params);
                }
            } else if ("WARM".equalsIgnoreCase(msg.getResultCode())) {
                if (isReceiveed) {
                    showLongToast("对方余额即将不足，视频将要关闭！");
                } else
                    showLongToast("你的余额即将不足，视频将要关闭！");
            }
        }
        //语音的正常退出逻辑
        else if (WSAction.CloseRoom.equals(msg.getType(), msg.getOpera())) {
            Log.w("BaseActivity", "CloseRoom");
            // Only a connected call moves to the end layer; it leaves the channel so the heartbeat
            // stops, then shows the duration and the coin total.
            if (curStatus == CALL_STATE_DOING) {
                curStatus = CALL_STATE_END;
                SetCallState(CALL_STATE_END);
                leaveChannel();
                txt_time_end.setText(getTimePass());

                try {
                    // Whatever the direction, a girl main user sees earnCoin and anyone else sees
                    // spendCoin. For a user with vipId 1 the discount defaults to 0.8 and shows as
                    // (int)(0.8 × 10) = 8 in the VIP format.
                    if (isReceiveed) {
                        if (SystemConfig.getMainUser().isGirl()) {
                            value = (Integer) msg.getParam().get("earnCoin");
                            txt_pay_end.setText(String.format(getString(R.string.call_info_get_int), value));
                        } else {
                            value = (Integer) msg.getParam().get("spendCoin");
                            txt_pay_end.setText(String.format(getString(R.string.call_info_pay_int), value));

                            if (SystemConfig.getMainUser().getVipId() == 1) {
                                double discount = 0.8;
                                if (SystemConfig.getMainUser().getManVipVideoDiscount() != null) {
                                    discount = SystemConfig.getMainUser().getManVipVideoDiscount().doubleValue();
                                }
                                txt_pay_end.setText(String.format(getString(R.string.call_info_pay_int_vip), value, (int) (discount * 10)));

                            } else {
                                txt_pay_end.setText(String.format(getString(R.string.call_info_pay_int), value));
                            }

                        }
                    } else {
                        if (SystemConfig.getMainUser().isGirl()) {
                            value = (Integer) msg.getParam().get("earnCoin");
                            txt_pay_end.setText(String.format(getString(R.string.call_info_get_int), value));
                        } else {
                            value = (Integer) msg.getParam().get("spendCoin");
                            if (SystemConfig.getMainUser().getVipId() == 1) {
                                double discount = 0.8;
                                if (SystemConfig.getMainUser().getManVipVideoDiscount() != null) {
                                    discount = SystemConfig.getMainUser().getManVipVideoDiscount().doubleValue();
                                }
                                txt_pay_end.setText(String.format(getString(R.string.call_info_pay_int_vip), value, (int) (discount * 10)));

                            } else {
                                txt_pay_end.setText(String.format(getString(R.string.call_info_pay_int), value));
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (curStatus == CALL_STATE_SEND) {
                showLongToast("对方可能在忙，请稍后再拨！");
                Utils.finish(this);
            } else if (curStatus == CALL_STATE_RECE) {
                showLongToast("你挂掉了语音！");
                Utils.finish(this);
            } else {
                Utils.finish(this);
            }


        } else if (WSAction.Invitation.equals(msg.getType(), msg.getOpera())) {

            // A new invitation is taken only after the current call has ended: the screen turns
            // into an incoming call, reparses the inviter and reruns initView to show the waiting
            // layer, ring and timer. initControl is not rerun, so the avatars are not reloaded.
            if (CALL_STATE_END == curStatus) {
                curStatus = CALL_STATE_RECE;
                isReceiveed = true;
                String info = msg.getParam().toString();
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                responseEntity = gson.fromJson(info, Inviter.class);
                targetUserId = responseEntity.inviterBaseInfo.getUserId();
                targetName = responseEntity.inviterBaseInfo.getNickName();
                targetHead = responseEntity.inviterBaseInfo.getHeadIconPath();
                roomId = responseEntity.roomId;
                initView();
            }
        }
        //礼物常规处理
        else if (WSAction.ReceivedGift.equals(msg.getType(), msg.getOpera())) {
            // Gift messages are logged and play sound 2 from SoundPlayUtils.
            Log.w("BaseActivity", "处理数据：" + response.getResponseText());

            SoundPlayUtils.play(2);//礼物音乐

        } else if (WSAction.NewMsgChat.equals(msg.getType(), msg.getOpera())) {
        } else super.onMessageResponse(response);
    }

    /**
     * 消息发送和接受异常，和处理
     *
     * @param errorResponse
     */
    @Override
    public void onSendMessageError(ErrorResponse errorResponse) {
        // Every non-null send error finishes the screen. The two known server codes show the
        // server's description first, and any other error goes to the base class first.
        if (null == errorResponse) return;

        if ("HAS_NOT_ENOUGH_COIN".equalsIgnoreCase(errorResponse.getServerErrorCode())) {//余额不足，消息
            showLongToast(errorResponse.getDescription());
            Utils.finish(this);
        } else if ("USER_CAN_CREATE".equalsIgnoreCase(errorResponse.getServerErrorCode())) {

            showLongToast(errorResponse.getDescription());
            Utils.finish(this);
        } else {
            super.onSendMessageError(errorResponse);
            Utils.finish(this);
        }

    }

    /**
     * Switches layers by state; only the DOING state also resets the talk timer and fills the info
     * line. END and any other value show the end layer.
     */
    private void SetCallState(int index) {
        if (index == CALL_STATE_SEND) {//等待中
            view_wait.setVisibility(View.VISIBLE);
            view_work.setVisibility(View.GONE);
            view_end.setVisibility(View.GONE);

            view_ask.setVisibility(View.GONE);
            view_cancelCall.setVisibility(View.VISIBLE);
        } else if (index == CALL_STATE_RECE) {//询问中
            view_wait.setVisibility(View.VISIBLE);
            view_work.setVisibility(View.GONE);
            view_end.setVisibility(View.GONE);

            view_ask.setVisibility(View.VISIBLE);
            view_cancelCall.setVisibility(View.GONE);
        } else if (index == CALL_STATE_DOING) {//通话中
            view_work.setVisibility(View.VISIBLE);
            view_wait.setVisibility(View.GONE);
            view_end.setVisibility(View.GONE);

            img_bk.setVisibility(View.GONE);
            //开始账单计时
            timer_connect.setBase(SystemClock.elapsedRealtime());
            timer_connect.start();

            // A girl main user sees the partner's name cut to five characters plus "..", so
            // "Alexander" shows "Alexa.."; anyone else sees the price. In the outgoing branch the
            // cut is written back into targetName.
            if (isReceiveed) {
                if (SystemConfig.getMainUser().isGirl()) {
                    String targetBoyName = responseEntity.inviterBaseInfo.getNickName();
                    if (targetBoyName.length() > 5) {
                        targetBoyName = targetBoyName.substring(0, 5) + "..";
                    }
                    txt_info_work.setText(String.format(getString(R.string.call_info_recer), targetBoyName));
                } else {
                    txt_info_work.setText(String.format(getString(R.string.call_info_sender), price));
                }
            } else {
                if (SystemConfig.getMainUser().isGirl()) {
                    if (targetName.length() > 5) {
                        targetName = targetName.substring(0, 5) + "..";
                    }
                    txt_info_work.setText(String.format(getString(R.string.call_info_recer), targetName));
                } else {
                    txt_info_work.setText(String.format(getString(R.string.call_info_sender), price));
                }

            }

        } else {//结束
            view_work.setVisibility(View.GONE);
            view_wait.setVisibility(View.GONE);
            view_end.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the time since startIime as hours, minutes and seconds; 3725 s gives "01:02:05", and
     * hours are not wrapped past 99. startIime is always set before curStatus becomes DOING, and
     * the only caller runs in that state.
     */
    private String getTimePass() {
        String passTime = null;
        Timestamp afterTimestamp = new Timestamp(System.currentTimeMillis());
        long timediff = 0;
        Calendar bCalendar = Calendar.getInstance();
        bCalendar.setTime(afterTimestamp);
        long bTime = bCalendar.getTimeInMillis();
        bCalendar.setTime(startIime);//开始时间
        long aTime = bCalendar.getTimeInMillis();
        timediff = bTime - aTime;
        // Whole seconds are kept by integer division, so fractions of a second are dropped before
        // the split.
        timediff = timediff / 1000;
        long second = timediff % 60;//秒
        long minutes = timediff / 60;//分
        long hour = (minutes / 60);//时
        passTime = String.format("%02d:%02d:%02d", hour, minutes % 60, second);
        return passTime;

    }


    /**
     * Created during construction on the main thread, so the heartbeat runnable runs on the main
     * thread.
     */
    Handler handler = new Handler();

    // 通话中定时发送心跳
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Sends a HeartBeat for the current room and re-posts itself, so beats continue until
            // leaveChannel removes the pending post.
            Map<String, Object> params = new HashMap<>();
            params.put("roomId", roomId);

            sendText(WSAction.HeartBeat.getType(), WSAction.HeartBeat.getAction(), params);
            handler.postDelayed(this, heartTimeCD);
        }
    };
    /**
     * Heartbeat period in ms; with the first post at 30 s from joinChannel, beats go out at 30 s,
     * 90 s, 150 s and so on after joining.
     */
    private static int heartTimeCD = 60 * 1000;
    protected AudioManager audioManager;
    /**
     * Set only when an incoming call rings; the JoinRoom and cancel handlers and onDestroy stop
     * it.
     */
    protected Ringtone ringtone;
    /**
     * Set only when an incoming call vibrates instead of ringing; it is cancelled and cleared once
     * the call is answered or cancelled.
     */
    protected Vibrator vibrator;
    protected int outgoing;
    private int qualityMode;
    private Integer value;//显示累计消费或获得


}
