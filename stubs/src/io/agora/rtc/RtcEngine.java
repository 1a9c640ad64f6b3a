// Stand-in written for this app: the Agora voice/video engine, with no media (native code cannot load here).
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.Random;

/**
 * Joining and leaving a channel are reported to the handler on the main thread; no audio or video
 * flows and no remote user ever appears. Settings are kept as given.
 */
public class RtcEngine {
    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean speakerphone;
    private boolean videoEnabled;
    private int videoProfile;
    private VideoCanvas localCanvas;
    private VideoCanvas remoteCanvas;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        instance = new RtcEngine(handler);
        return instance;
    }

    /** Drops the engine; callbacks not yet delivered are dropped with it. */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.mainHandler.removeCallbacksAndMessages(null);
        }
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** uid 0 lets the engine pick one. */
    public int joinChannel(String token, final String channelName, String optionalInfo, int uid) {
        joinedAt = SystemClock.elapsedRealtime();
        channel = channelName;
        this.uid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        final int joinedUid = this.uid;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, joinedUid, (int) (SystemClock.elapsedRealtime() - joinedAt));
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        channel = null;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        videoProfile = profile;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
        return 0;
    }

    /** There is no camera behind the engine, so there is nothing to switch. */
    public int switchCamera() {
        return 0;
    }
}
