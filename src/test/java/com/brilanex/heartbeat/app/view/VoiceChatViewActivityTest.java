/*
 * Drives VoiceChatViewActivity through calls between the signed-in app user and a Peer connected
 * to BackendStub. It covers outgoing and incoming calls, per-minute charging, rejection and
 * cancellation, expired invitations, a new invitation on an ended call's screen, and a call that
 * arrives while the screen is locked. Each test signs in its own pair of phone numbers, so users
 * from different tests do not share backend records, and each closes its Peer. Waits use
 * AppRunner.waitFor with timeouts, and main-looper time is advanced with idleFor wherever the
 * screen's timers matter. The static helpers at the end are shared with VideoChatViewActivityTest.
 */
package com.brilanex.heartbeat.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.view.activity.InformActivity;
import com.brilanex.heartbeat.app.view.activity.UserInfoActivity;
import com.brilanex.heartbeat.stub.BackendStub;
import com.zhy.view.flowlayout.TagFlowLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Voice calls between the app's user and a Peer over the backend stand-in, the media engine being the Agora stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatViewActivityTest {

    /** The phone as its user has it: microphone and camera allowed, the app's sounds playable. */
    @Before
    public void phone() {
        // The screen needs microphone and camera access at start. Giving every source an empty
        // MediaInfo lets ShadowMediaPlayer accept the ringtone and effect players.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void outgoingCallRingsIsAnsweredAndHungUp() throws Exception {
        // The caller has 100 coins, and the voice price is 10 per minute.
        signIn("13800120001", "阿强", "M", 100);
        Peer peer = Peer.connect("13800120002", "小美", "W");
        VoiceChatViewActivity call = callFromUserPage(peer, R.id.btn_voice, VoiceChatViewActivity.class);
        JSONObject invitation = peer.await("INVITATION", 5000).getJSONObject("param");
        assertEquals("voice", invitation.getString("callMode"));
        AppRunner.waitFor(() -> text(call, R.id.call_price).equals("10.0心币/分钟"), 3000);
        assertEquals("正在呼叫小美...", text(call, R.id.tv_info_call));

        // The peer joins the room named in the invitation, and that join moves the screen from
        // layout_call to layout_work.
        peer.send("ROOM", "JOIN_ROOM", room(invitation));
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_work).isShown(), 5000);
        // The join charges the first minute: 100 − 10 = 90.
        assertEquals("我的余额：90心币", text(call, R.id.tv_residual));
        click(call, "静音");
        click(call, "免提");
        // The mute and speaker taps must reach the engine as localAudioMuted and speakerphone set
        // to true.
        assertEquals(true, engine(call, "localAudioMuted"));
        assertEquals(true, engine(call, "speakerphone"));

        click(call, "挂断");
        assertNotNull(peer.await("CLOSE_ROOM", 5000));
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_end).isShown(), 3000);
        // The call ended within its first minute, so the cost equals one minute's price.
        assertEquals("本次通话花费10心币", text(call, R.id.tv_pay_end));
        // The call lasts only seconds of clock time, so the end time starts with "00:00:0".
        assertEquals("00:00:0", text(call, R.id.tv_time_end).substring(0, 7));
        // The coins the caller paid are credited to the peer as profitCoin.
        assertEquals(10L, ((Number) peer.user.get("profitCoin")).longValue());
        peer.close();
    }

    @Test
    public void eachMinuteIsChargedUntilTheBalanceEndsTheCall() throws Exception {
        // 30 coins at 10 per minute: 20 after the join, 10 after the first heartbeat, 0 after the
        // next. The following minute cannot be paid, so the call ends with 30 spent in total.
        signIn("13800120003", "阿伟", "M", 30);
        Peer peer = Peer.connect("13800120004", "小丽", "W");
        VoiceChatViewActivity call = callFromUserPage(peer, R.id.btn_voice, VoiceChatViewActivity.class);
        peer.send("ROOM", "JOIN_ROOM", room(peer.await("INVITATION", 5000).getJSONObject("param")));
        AppRunner.waitFor(() -> text(call, R.id.tv_residual).equals("我的余额：20心币"), 5000);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // first heartbeat
        AppRunner.waitFor(() -> text(call, R.id.tv_residual).equals("我的余额：10心币"), 5000);
        AppRunner.idle(500);
        // At 10 coins only one minute is left, so the caller is warned by toast and the peer is
        // sent BALANCE_TOO_LOW.
        assertTrue(ShadowToast.showedToast("你的余额即将不足，视频将要关闭！"));
        assertNotNull(peer.await("BALANCE_TOO_LOW", 3000)); // the earner is told the payer runs low

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppRunner.waitFor(() -> text(call, R.id.tv_residual).equals("我的余额：0心币"), 5000);
        // Another 60 s with no coins left ends the call: layout_end shows, the closing toast
        // appears, and CLOSE_ROOM reaches the peer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_end).isShown(), 5000);
        assertTrue(ShadowToast.showedToast("你的余额不足，视频关闭！"));
        assertEquals("本次通话花费30心币", text(call, R.id.tv_pay_end));
        assertNotNull(peer.await("CLOSE_ROOM", 3000));
        peer.close();
    }

    @Test
    public void incomingCallIsAnsweredWithAGiftAndAReport() throws Exception {
        // This user has no coins and is the earner; the peer is the payer with 50 coins.
        String me = signIn("13800120005", "小芳", "W", 0);
        Peer peer = Peer.connect("13800120006", "大刘", "M");
        peer.user.put("buyCoin", 50);
        invite(peer, me, "voice");
        VoiceChatViewActivity call = AppRunner.waitForActivity(VoiceChatViewActivity.class, 5000);
        assertEquals("大刘邀请你语音通话...", text(call, R.id.tv_info_call));
        assertTrue(call.findViewById(R.id.layout_ask).isShown());

        call.findViewById(R.id.btn_rece_accept).performClick();
        // Accepting makes the screen send CREATE_ROOM with coin 40, which is 50 less the first
        // 10-coin minute.
        assertEquals("40", peer.await("CREATE_ROOM", 5000).getJSONObject("param").getString("coin"));
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_work).isShown(), 3000);
        assertEquals("与大刘通话中", text(call, R.id.tv_info_work));
        // On the earner's side the residual line shows the other party's balance, not this user's
        // own.
        assertEquals("对方余额：40心币", text(call, R.id.tv_residual));

        // The gift goes through the HTTP API rather than the socket. It must reach this screen as
        // a toast naming the sender, with the gold sound played on SoundPlayUtils' player.
        peer.post(HttpAction.GiftSend, Map.of("targetId", me, "presentId", "20001", "num", 1, "roomId", call.roomId));
        assertTrue(AppRunner.waitFor(() -> ShadowToast.showedToast("大刘送给你1个玫瑰"), 5000));
        assertTrue(shadowOf(com.brilanex.heartbeat.app.common.SoundPlayUtils.mSoundPlayer).wasResourcePlayed(R.raw.gold));

        call.findViewById(R.id.iv_inform).performClick();
        InformActivity inform = AppRunner.waitForActivity(InformActivity.class, 3000);
        TagFlowLayout tags = inform.findViewById(R.id.id_flowlayout);
        // The fourth tag, index 3, must become the report's typeTag that is checked below.
        tags.getChildAt(3).performClick();
        ((EditText) inform.findViewById(R.id.et_info)).setText("通话中骚扰");
        inform.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.waitFor(() -> ShadowToast.showedToast("已收到您的举报信息"), 5000));
        // The newest report the backend received is the one just submitted.
        Map<?, ?> report = BackendStub.get().reports.get(BackendStub.get().reports.size() - 1);
        assertEquals(peer.userId(), report.get("targetId"));
        assertEquals("骚扰信息", report.get("typeTag"));
        // A push with an empty param is enough for the earner's screen to show
        // tip_balance_low_voice.
        BackendStub.get().push(me, "ROOM", "BALANCE_TOO_LOW", null, Map.of()); // the payer runs low
        assertTrue(AppRunner.waitFor(() -> ShadowToast.showedToast(call.getString(R.string.tip_balance_low_voice)), 5000));

        peer.send("ROOM", "CLOSE_ROOM", room(new JSONObject().put("roomId", call.roomId)));
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_end).isShown(), 5000);
        // The earner gets the one minute that was charged, 10 coins.
        assertEquals("本次通话获得10心币", text(call, R.id.tv_pay_end));
        peer.close();
    }

    @Test
    public void invitationsRefusedOrCancelledEndTheRinging() throws Exception {
        String me = signIn("13800120007", "小雪", "W", 0);
        Peer peer = Peer.connect("13800120008", "老王", "M");
        peer.user.put("buyCoin", 50);
        invite(peer, me, "voice");
        VoiceChatViewActivity call = AppRunner.waitForActivity(VoiceChatViewActivity.class, 5000);
        // Rejecting sends CANCEL_ROOM with cancelType "Reject", then closes the screen with a
        // toast.
        call.findViewById(R.id.btn_rece_reject).performClick();
        assertEquals("Reject", peer.await("CANCEL_ROOM", 5000).getJSONObject("param").getString("cancelType"));
        AppRunner.waitFor(call::isFinishing, 3000);
        assertTrue(ShadowToast.showedToast("你拒绝了对方的邀请！"));

        // The second invitation is cancelled by the peer. The screen must close, and the backend
        // must drop the room.
        JSONObject second = invite(peer, me, "voice");
        VoiceChatViewActivity again = AppRunner.waitForActivity(VoiceChatViewActivity.class, 5000);
        peer.send("ROOM", "CANCEL_ROOM", room(second));
        AppRunner.waitFor(again::isFinishing, 5000);
        assertTrue(ShadowToast.showedToast("对方取消了邀请！"));
        assertTrue(!BackendStub.get().rooms.containsKey(second.getString("roomId")));
        peer.close();
    }

    @Test
    public void callsThatCannotStartCloseTheScreenWithTheReason() throws Exception {
        // 5 coins cannot pay a 10-coin first minute, so the call screen closes at once with the
        // recharge toast.
        signIn("13800120009", "阿杰", "M", 5);
        Peer peer = Peer.connect("13800120010", "小兰", "W");
        VoiceChatViewActivity poor = callFromUserPage(peer, R.id.btn_voice, VoiceChatViewActivity.class);
        AppRunner.waitFor(poor::isFinishing, 5000);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());

        // An invitTime long past makes an incoming screen finish inside AppRunner.start and show
        // the timeout toast.
        String old = "{\"callMode\":\"voice\",\"roomId\":\"1\",\"invitTime\":\"2020-01-01T00:00:00.000+0800\","
                + "\"inviterBaseInfo\":{\"userId\":\"" + peer.userId() + "\",\"nickName\":\"小兰\",\"sex\":\"W\"}}";
        VoiceChatViewActivity late = (VoiceChatViewActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(),
                VoiceChatViewActivity.class).putExtra("callDir", "rece").putExtra("callInfo", old));
        assertTrue(late.isFinishing());
        assertTrue(ShadowToast.showedToast("呼叫已超时"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the no-answer timer is gone with the first screen
        peer.close();
    }

    /** The wait counts from the invitation's time; a phone set to vibrate stops with the screen (closed here by a failed reject). */
    @Test
    public void ringingCountsFromTheInvitationAndTheVibrationEndsWithTheScreen() throws Exception {
        signIn("13800120013", "小雅", "W", 0);
        Peer peer = Peer.connect("13800120014", "老赵", "M");
        com.brilanex.heartbeat.app.common.SoundPlayUtils.setIsPlaySound(false); // vibrate only
        // The invitation was sent 10 s ago, in the format the screen parses. timer_call must
        // therefore start at "00:1", counting from invitTime rather than from the moment the
        // screen opened.
        String sent = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new java.util.Date(System.currentTimeMillis() - 10000));
        // The roomId "gone" names no room in the backend.
        String info = "{\"callMode\":\"voice\",\"roomId\":\"gone\",\"invitTime\":\"" + sent + "\","
                + "\"inviterBaseInfo\":{\"userId\":\"" + peer.userId() + "\",\"nickName\":\"老赵\",\"sex\":\"M\"}}";
        VoiceChatViewActivity call = (VoiceChatViewActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(),
                VoiceChatViewActivity.class).putExtra("callDir", "rece").putExtra("callInfo", info));
        String waited = text(call, R.id.timer_call);
        assertTrue(waited, waited.startsWith("00:1"));
        android.os.Vibrator vibrator = (android.os.Vibrator) call.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        call.findViewById(R.id.btn_rece_reject).performClick(); // the room is gone: the send fails and closes the screen
        AppRunner.waitFor(call::isFinishing, 5000);
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)); // Android destroys the closed screen
        // The vibration is checked only after the screen is destroyed, not merely finishing.
        assertTrue(call.isDestroyed());
        assertTrue(!shadowOf(vibrator).isVibrating());
        peer.close();
    }

    /** After an outgoing call ended, the other side's invitation rings on the same screen as an incoming call. */
    @Test
    public void anInvitationAfterAnEndedCallRingsOnTheSameScreen() throws Exception {
        // The caller has 100 coins, so the outgoing call connects before the peer's invitation
        // arrives.
        String me = signIn("13800120015", "阿东", "M", 100);
        Peer peer = Peer.connect("13800120016", "小诗", "W");
        VoiceChatViewActivity call = callFromUserPage(peer, R.id.btn_voice, VoiceChatViewActivity.class);
        peer.send("ROOM", "JOIN_ROOM", room(peer.await("INVITATION", 5000).getJSONObject("param")));
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_work).isShown(), 5000);
        click(call, "挂断");
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_end).isShown(), 5000);

        // The call screen still shows layout_end. The new invitation must switch it back to
        // layout_call with the answer buttons, and the text must be read from this same call
        // instance.
        invite(peer, me, "voice");
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_call).isShown(), 5000);
        assertEquals("小诗邀请你语音通话...", text(call, R.id.tv_info_call));
        assertTrue(call.findViewById(R.id.layout_ask).isShown());
        peer.close();
    }

    /** MainActivity, seeing the screen locked, keeps the call for after the unlock and posts a notification. */
    @Test
    public void callWhileLockedWaitsForTheUnlockBehindANotification() throws Exception {
        // The MainActivity returned here is kept for the callActivityOnStart below.
        MainActivity main = TestUsers.signIn("13800120011", "小琴", "W");
        String me = SystemConfig.getMainUser().getUserId();
        Peer peer = Peer.connect("13800120012", "老李", "M");
        peer.user.put("buyCoin", 50);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the keyguard locked, MainActivity must not open the call screen. It stores the
        // intent in SystemConfig.undoIntent and posts notification 1003.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);

        invite(peer, me, "voice");
        AppRunner.waitFor(() -> SystemConfig.undoIntent != null, 5000);
        assertEquals("老李邀请你语音聊天", shadowOf(shadowOf(nm).getNotification(1003)).getContentText());
        assertEquals(VoiceChatViewActivity.class.getName(), SystemConfig.undoIntent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // not seen behind the lock

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        // Running onStart on the kept MainActivity after the unlock makes it start the stored
        // intent and clear undoIntent.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        VoiceChatViewActivity call = AppRunner.waitForActivity(VoiceChatViewActivity.class, 3000);
        assertEquals("老李邀请你语音通话...", text(call, R.id.tv_info_call));
        assertNull(SystemConfig.undoIntent);

        // Locked again, the open call is cancelled and a second invitation is stored. Cancelling
        // that one must clear undoIntent and remove notification 1003.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        peer.send("ROOM", "CANCEL_ROOM", room(new JSONObject().put("roomId", call.roomId)));
        JSONObject second = invite(peer, me, "voice");
        AppRunner.waitFor(() -> SystemConfig.undoIntent != null, 5000);
        peer.send("ROOM", "CANCEL_ROOM", room(second));
        AppRunner.waitFor(() -> SystemConfig.undoIntent == null, 5000);
        assertNull(shadowOf(nm).getNotification(1003));
        // Restores the unlocked keyguard and drops the starts recorded while locked.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        peer.close();
    }

    /** Signs the app in as this user with these coins; returns the user's id. */
    static String signIn(String phone, String nick, String sex, int coins) {
        // The coins are written into the backend's user record after sign-in. The returned id is
        // the one the backend holds for this phone.
        TestUsers.signIn(phone, nick, sex);
        BackendStub.get().userByPhone(phone).put("buyCoin", coins);
        return (String) BackendStub.get().userByPhone(phone).get("userId");
    }

    /** The app's user opens the peer's page and taps the call button. */
    static <T extends Activity> T callFromUserPage(Peer peer, int button, Class<T> screen) {
        // The peer's page is opened by id. The test waits for the call button to show and idles
        // 500 ms before tapping it. It returns the screen of the given class that starts within 5
        // s.
        UserInfoActivity page = (UserInfoActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("userId", peer.userId()));
        AppRunner.waitFor(() -> page.findViewById(button).isShown(), 3000);
        AppRunner.idle(500);
        page.findViewById(button).performClick();
        return AppRunner.waitForActivity(screen, 5000);
    }

    /** The peer calls the app's user; returns the room the peer was told of. */
    static JSONObject invite(Peer peer, String userId, String mode) throws Exception {
        // Sends CREATE_ROOM naming the called user and the call mode. It then waits for
        // CREATE_ROOMING, whose param carries the roomId that room and CANCEL_ROOM use.
        Map<String, Object> p = new HashMap<>();
        p.put("connectUserId", userId);
        p.put("callMode", mode);
        peer.send("ROOM", "CREATE_ROOM", p);
        return peer.await("CREATE_ROOMING", 5000).getJSONObject("param");
    }

    /**
     * Builds the single-entry param, holding only roomId, that JOIN_ROOM, CLOSE_ROOM and
     * CANCEL_ROOM are sent with.
     */
    static Map<String, Object> room(JSONObject param) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("roomId", param.getString("roomId"));
        return p;
    }

    /** Taps the view showing this text or description (the call controls have no ids). */
    static void click(Activity a, String label) {
        // Matches on visible text or content description. The first clickable match is tapped, so
        // a non-clickable label carrying the same words is skipped. With no clickable match the
        // test fails with the label's name.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : found) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no control " + label);
    }

    /** A setting the screen gave the engine stand-in. */
    static Object engine(VoiceChatViewActivity a, String field) throws Exception {
        // The field must be declared on mRtcEngine's runtime class itself, since getDeclaredField
        // does not search superclasses.
        java.lang.reflect.Field f = a.mRtcEngine.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(a.mRtcEngine);
    }

    /**
     * The view with this id must be a TextView or the cast fails. String.valueOf turns its
     * CharSequence into a String the asserts can compare.
     */
    static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }
}
