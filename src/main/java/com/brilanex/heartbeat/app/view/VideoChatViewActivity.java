/*
 * Reuses the voice call screen and adds video on top. It swaps in the video layout, tags room
 * creation with callMode "video", and wraps the voice engine callbacks to manage the remote view.
 * The local preview is attached once the engine exists, either after onCreate or after a
 * permission result. The camera buttons, the beauty and face dialogs, and gifts act on the same
 * engine and room id as the voice screen.
 */
package com.brilanex.heartbeat.app.view;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.dialog.BeautyConfigDialog;
import com.brilanex.heartbeat.app.view.dialog.FaceConfigBottomDialog;
import com.brilanex.heartbeat.app.view.dialog.GiftAffirmDialog;
import com.brilanex.heartbeat.app.view.dialog.GiftBottomDialog;
import com.faceunity.FURenderer;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Map;

/**
 * 视频通话：呼叫、接听、计费、挂断都同语音通话（VoiceChatViewActivity），房间以 callMode "video" 创建；
 * 另外显示自己和对方的画面，可翻转/关闭摄像头、美颜、人脸设置、送礼
 */
public class VideoChatViewActivity extends VoiceChatViewActivity {

    private FURenderer mFURenderer;
    private SurfaceView localView;

    {
        // 语音的回调照旧，再加上对方画面的出现和离开
        final IRtcEngineEventHandler voiceHandler = mRtcEventHandler;
        // Runs after the superclass's field initializers, so voiceHandler holds the voice handler,
        // and this replacement is in place before onCreate. Offline and audio-mute events are
        // forwarded to the voice handler, while the first decoded remote frame is handled here
        // only.
        mRtcEventHandler = new IRtcEngineEventHandler() {
            @Override
            public void onUserOffline(final int uid, int reason) {
                voiceHandler.onUserOffline(uid, reason);
                // Views are changed on the UI thread; emptying the container lets the next decoded
                // frame attach a fresh remote view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FrameLayout) findViewById(R.id.remote_video_view_container)).removeAllViews();
                    }
                });
            }

            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                voiceHandler.onUserMuteAudio(uid, muted);
            }

            @Override
            public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupRemoteVideo(uid);
                    }
                });
            }
        };
    }

    /**
     * 用视频布局（与语音布局的id相同，多了画面窗口和视频按钮）
     */
    @Override
    public void setContentView(int layoutResID) {
        // The superclass passes its voice layout here; only that id is swapped, and any other
        // layout id passes through.
        super.setContentView(layoutResID == R.layout.activity_voice_chat_view ? R.layout.activity_video_chat_view : layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, so the renderer exists before any superclass setup runs.
        mFURenderer = new FURenderer.Builder(this).build();
        super.onCreate(savedInstanceState);
        // Does nothing if the superclass has not created the engine yet, for example while
        // permission is still pending.
        setupLocalVideo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries after the permission result; the localView check keeps a second call from adding
        // another preview.
        setupLocalVideo();
    }

    @Override
    protected void initView() {
        super.initView();
        // 被叫时的提示改成视频
        TextView info = (TextView) findViewById(R.id.tv_info_call);
        SpannableStringBuilder text = new SpannableStringBuilder(info.getText());
        String voice = getString(R.string.call_receing_voice);
        // If the voice phrase is not in the text, the prompt is left unchanged.
        int i = TextUtils.indexOf(text, voice);
        if (i >= 0) {
            info.setText(text.replace(i, i + voice.length(), getString(R.string.call_receing_video)));
        }
    }

    /**
     * 建房时声明为视频通话
     */
    @Override
    public void sendText(String type, String action, Map<String, Object> param) {
        if (WSAction.CreateRoom.equals(type, action)) {
            // Mutates the caller's map before forwarding, so the superclass sends callMode with
            // the create request.
            param.put("callMode", "video");
        }
        super.sendText(type, action, param);
    }

    /**
     * 引擎建好后（有录音权限时）打开视频并显示自己的画面
     */
    private void setupLocalVideo() {
        // Guards against both a missing engine and a second call, so enableVideo runs and the
        // preview is added only once.
        if (mRtcEngine == null || localView != null) {
            return;
        }
        mRtcEngine.enableVideo();
        localView = RtcEngine.CreateRendererView(getBaseContext());
        localView.setZOrderMediaOverlay(true);
        ((FrameLayout) findViewById(R.id.local_video_view_container)).addView(localView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    private void setupRemoteVideo(int uid) {
        FrameLayout container = (FrameLayout) findViewById(R.id.remote_video_view_container);
        // Only one remote view exists at a time; later decoded frames do nothing until
        // onUserOffline empties the container.
        if (mRtcEngine == null || container.getChildCount() > 0) {
            return;
        }
        SurfaceView remoteView = RtcEngine.CreateRendererView(getBaseContext());
        container.addView(remoteView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    public void onSwitchCameraClicked(View view) {
        mRtcEngine.switchCamera();
    }

    /**
     * 选中表示关闭了摄像头
     */
    public void onLocalVideoMuteClicked(View view) {
        // Toggles first, so the new state drives both the muted stream and the preview's
        // visibility.
        view.setSelected(!view.isSelected());
        mRtcEngine.muteLocalVideoStream(view.isSelected());
        localView.setVisibility(view.isSelected() ? View.GONE : View.VISIBLE);
    }

    public void onBeautyClicked(View view) {
        BeautyConfigDialog dialog = new BeautyConfigDialog(this);
        dialog.setFUControlListener(mFURenderer);
        dialog.show();
    }

    public void onFaceClicked(View view) {
        FaceConfigBottomDialog dialog = new FaceConfigBottomDialog(this);
        dialog.setRoomId(roomId);
        dialog.show();
    }

    public void onGiftClicked(View view) {
        // Sent with the video gift channel and the current room id.
        GiftBottomDialog dialog = new GiftBottomDialog(this, targetUserId, targetSex, GiftAffirmDialog.GIFT_CHANNEL_VIDEO);
        dialog.setRoomId(roomId);
        dialog.show();
    }
}
