/*
 * Drives VideoChatViewActivity through video calls in both directions, reusing
 * VoiceChatViewActivityTest's helpers to sign in, place or receive a call, tap controls and read
 * the engine's fields. The outgoing test follows the invitation, the price shown, the peer
 * joining, the beauty and face dialogs, two VIDEO_MODE_CHANGED pushes and the peer's close. The
 * incoming test follows the invitation, the accept, the hang-up and the coins named in the peer's
 * messages. Private fields are read by reflection through field and engineProfile.
 */
package com.brilanex.heartbeat.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.view.dialog.BeautyConfigDialog;
import com.brilanex.heartbeat.app.view.dialog.FaceConfigBottomDialog;
import com.brilanex.heartbeat.stub.BackendStub;
import java.lang.reflect.Field;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Video calls: the voice call's signalling in video mode, with the camera views, beauty settings and quality changes. */
@RunWith(RobolectricTestRunner.class)
public class VideoChatViewActivityTest {

    @Before
    public void phone() {
        // Microphone and camera are granted before each test so the call screen can use them.
        // Every media source gets an empty MediaInfo, so ShadowMediaPlayer accepts the screen's
        // sound players.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void videoCallShowsTheCameraAndTakesBeautyAndModeChanges() throws Exception {
        // The caller starts with 100 coins, and the video price is 20 per minute.
        VoiceChatViewActivityTest.signIn("13800120021", "阿明", "M", 100);
        Peer peer = Peer.connect("13800120022", "小倩", "W");
        VideoChatViewActivity call = VoiceChatViewActivityTest.callFromUserPage(peer, R.id.btn_video, VideoChatViewActivity.class);
        JSONObject invitation = peer.await("INVITATION", 5000).getJSONObject("param");
        assertEquals("video", invitation.getString("callMode"));
        // 20.0 per minute for video, against the 10.0 the voice test expects.
        AppRunner.waitFor(() -> VoiceChatViewActivityTest.text(call, R.id.call_price).equals("20.0心币/分钟"), 3000);
        assertTrue(((ViewGroup) call.findViewById(R.id.local_video_view_container)).getChildAt(0) instanceof SurfaceView);
        assertEquals(true, VoiceChatViewActivityTest.engine(call, "videoEnabled"));

        peer.send("ROOM", "JOIN_ROOM", VoiceChatViewActivityTest.room(invitation));
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_work).isShown(), 5000);
        // The peer's join charges the first minute: 100 − 20 = 80.
        assertEquals("我的余额：80心币", VoiceChatViewActivityTest.text(call, R.id.tv_residual));

        VoiceChatViewActivityTest.click(call, "美颜");
        Dialog beauty = ShadowDialog.getLatestDialog();
        assertTrue(beauty instanceof BeautyConfigDialog && beauty.isShowing());
        ((SeekBar) ((ViewGroup) beauty.findViewById(R.id.faceunity_control)).getChildAt(1)).setProgress(60);
        // mFURenderer is looked up on VideoChatViewActivity explicitly, because getDeclaredField
        // does not see inherited fields.
        assertEquals(0.6f, (Float) field(field(call, VideoChatViewActivity.class, "mFURenderer"), null, "blurLevel"), 0.001);
        VoiceChatViewActivityTest.click(call, "人脸");
        assertTrue(ShadowDialog.getLatestDialog() instanceof FaceConfigBottomDialog);

        String me = (String) BackendStub.get().userByPhone("13800120021").get("userId");
        // A mode 1 push must set the engine's videoProfile to 52, and a mode 2 push must set it to
        // 100. The final assertEquals fails if the second change never arrived.
        BackendStub.get().push(me, "ROOM", "VIDEO_MODE_CHANGED", null, Map.of("mode", 1));
        AppRunner.waitFor(() -> Integer.valueOf(52).equals(engineProfile(call)), 3000);
        BackendStub.get().push(me, "ROOM", "VIDEO_MODE_CHANGED", null, Map.of("mode", 2));
        AppRunner.waitFor(() -> Integer.valueOf(100).equals(engineProfile(call)), 3000);
        assertEquals(100, engineProfile(call));

        peer.send("ROOM", "CLOSE_ROOM", VoiceChatViewActivityTest.room(invitation));
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_end).isShown(), 5000);
        // Only the first minute was charged, so the call cost 20.
        assertEquals("本次通话花费20心币", VoiceChatViewActivityTest.text(call, R.id.tv_pay_end));
        peer.close();
    }

    @Test
    public void incomingVideoInvitationOpensTheVideoScreen() throws Exception {
        String me = VoiceChatViewActivityTest.signIn("13800120023", "小雅", "W", 0);
        Peer peer = Peer.connect("13800120024", "大伟", "M");
        // The peer, as payer, has 100 coins. Accepting makes the screen send CREATE_ROOM with coin
        // 80, which is 100 less one 20-coin minute.
        peer.user.put("buyCoin", 100);
        VoiceChatViewActivityTest.invite(peer, me, "video");
        VideoChatViewActivity call = AppRunner.waitForActivity(VideoChatViewActivity.class, 5000);
        assertEquals("大伟邀请你视频通话...", VoiceChatViewActivityTest.text(call, R.id.tv_info_call));
        call.findViewById(R.id.btn_rece_accept).performClick();
        assertEquals("80", peer.await("CREATE_ROOM", 5000).getJSONObject("param").getString("coin"));
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_work).isShown(), 3000);
        assertEquals("与大伟通话中", VoiceChatViewActivityTest.text(call, R.id.tv_info_work));
        VoiceChatViewActivityTest.click(call, "挂断");
        // This user earned one minute's price, 20.
        assertEquals("20", peer.await("CLOSE_ROOM", 5000).getJSONObject("param").getString("earnCoin"));
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_end).isShown(), 3000);
        // The idle lets the coin update that follows the close run before the peer disconnects.
        AppRunner.idle(300); // the coin update that follows the close
        peer.close();
    }

    /**
     * Wraps the checked exception from engine so this can be called inside the waitFor lambdas.
     */
    private static Object engineProfile(VideoChatViewActivity call) {
        try {
            return VoiceChatViewActivityTest.engine(call, "videoProfile");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * With type null the field is looked up on the object's runtime class. Either way only fields
     * declared on that exact class are found.
     */
    private static Object field(Object o, Class<?> type, String name) throws Exception {
        Field f = (type != null ? type : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
