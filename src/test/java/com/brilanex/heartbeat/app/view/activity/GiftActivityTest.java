/*
 * Drives the gift features end to end through Robolectric screens, with Peer connections acting as
 * the other user and BackendStub holding the server-side balances, gift records and rooms. Each
 * test seeds accounts with TestUsers before signing in, opens a gift picker (GiftActivity's grid
 * or the paged GridView inside the bottom sheet), picks a present with pick() and confirms it in
 * the affirm dialog. It then checks the receiver's RECEIVED_GIFT push, the coin balances on both
 * sides, the toast and the fields BackendStub recorded, such as the channel in fromType and the
 * moment or room id. One test sends from a Peer over HTTP instead and checks the app's balance and
 * toast.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.common.SoundPlayUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.view.VideoChatViewActivity;
import com.brilanex.heartbeat.app.view.dialog.GiftAffirmDialog;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sending gifts: on a moment (GiftActivity), on a profile and in a video call (GiftBottomDialog), and receiving one. */
@RunWith(RobolectricTestRunner.class)
public class GiftActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads a coin count from a user map; the cast goes through Number because the map can hold
     * any boxed numeric type.
     */
    private static int coins(Map<String, Object> user, String key) {
        return ((Number) user.get(key)).intValue();
    }

    /** Picks the gift at position in a gift grid and returns the GiftAffirmDialog it opens. */
    private static Dialog pick(GridView grid, int position) {
        // The item id passed equals the position; ShadowDialog then returns the most recently
        // shown dialog, which is the affirm dialog this click opened.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tenRosesOnAMomentArePaidAndTheReceiverIsTold() throws Exception {
        // The same map is read again after the send, so the assertions on buyCoin see the
        // backend's debit.
        Map<String, Object> me = TestUsers.user("13800130001", "送礼阿明", "M");
        me.put("buyCoin", 1000);
        Peer girl = Peer.connect("13800130002", "小美", "W");
        // The moment's id is kept so the recorded gift can later be matched to it.
        String circleId = girl.post(HttpAction.AddFriendCircle, Map.of("msg", "今天去爬山了"))
                .getJSONObject("param").getString("friendCircleId");
        TestUsers.signIn("13800130001", "送礼阿明", "M");

        // The receiver's profile leads to her album, and from there to the moment's gift button.
        AppRunner.start(new Intent(app, UserInfoActivity.class).putExtra("userId", girl.userId()))
                .findViewById(R.id.view_ablum).performClick();
        AlbumActivity album = AppRunner.waitForActivity(AlbumActivity.class, 5000);
        ListView moments = ListRows.pullList(album);
        assertTrue(AppRunner.waitFor(() -> ListRows.of(moments).size() == 1, 5000));
        // Adapter position 1 is the first listed row; ListRows reported exactly one.
        moments.getAdapter().getView(1, null, moments).findViewById(R.id.txt_present).performClick();
        GiftActivity gifts = AppRunner.waitForActivity(GiftActivity.class, 5000);
        TextView money = gifts.findViewById(R.id.tv_money);
        // The balance shown is the buyCoin seeded above.
        assertEquals("1000", money.getText().toString());

        GridView grid = gifts.findViewById(R.id.pull_refresh_grid);
        assertEquals(5, grid.getAdapter().getCount()); // the configured presents, each once
        ImageView rose = grid.getChildAt(0).findViewById(R.id.img_gift); // its icon, served by the stand-in
        // The icon loads asynchronously, so the test polls until a drawable is set.
        assertTrue(AppRunner.waitFor(() -> rose.getDrawable() != null, 5000));
        Dialog affirm = pick(grid, 0);
        assertEquals("玫瑰", ((TextView) affirm.findViewById(R.id.tv_name)).getText().toString());
        // Ten roses at 10 coins each cost 100, so buyCoin goes from 1000 to 900 and the receiver's
        // profitCoin rises by 100, as asserted below.
        affirm.findViewById(R.id.rb_10).performClick();
        affirm.findViewById(R.id.btn_ok).performClick();

        JSONObject told = girl.await("RECEIVED_GIFT", 5000);
        assertNotNull(told);
        assertEquals("送礼阿明", told.getJSONObject("param").getString("sendUserName"));
        assertEquals(10, told.getJSONObject("param").getInt("presentNum"));
        // The dialog closes only after the send succeeds, so the balance checks wait for that.
        AppRunner.waitFor(() -> !affirm.isShowing(), 3000);
        assertEquals(900, coins(me, "buyCoin"));
        assertEquals(100, coins(girl.user, "profitCoin"));
        assertEquals("900", money.getText().toString());
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
        Map<?, ?> gift = BackendStub.get().gifts.get(0);
        assertEquals(circleId, gift.get("friendCircleId"));
        // "1" is the moment channel; GiftRecordActivityTest's give() uses the same value whenever
        // it passes a moment id.
        assertEquals("1", gift.get("fromType"));
        girl.close();
    }

    @Test
    public void aMissingGiftIsNotOfferedAndAFailedSendClosedByBackIsToldOf() throws Exception {
        // The balance of 100 is set before signing in, so the app starts with it.
        TestUsers.user("13800130041", "送礼阿亮", "M").put("buyCoin", 100);
        Peer girl = Peer.connect("13800130042", "已注销", "W");
        MainActivity main = TestUsers.signIn("13800130041", "送礼阿亮", "M");
        // "29999" is not a configured present, so the constructor already shows the config-error
        // toast and show() displays nothing.
        GiftAffirmDialog affirm = new GiftAffirmDialog(main, "29999", girl.userId(), "W", GiftAffirmDialog.GIFT_CHANNEL_PAGE);
        assertEquals("礼物配置信息错误", ShadowToast.getTextOfLatestToast());
        affirm.show();
        assertFalse(affirm.isShowing());

        GiftAffirmDialog send = new GiftAffirmDialog(main, "20002", girl.userId(), "W", GiftAffirmDialog.GIFT_CHANNEL_PAGE);
        send.show();
        // Holds BackendStub's monitor, so the removal cannot interleave with other code that locks
        // the same object.
        synchronized (BackendStub.get()) {
            BackendStub.get().users.remove(girl.userId()); // the account is closed meanwhile
        }
        send.findViewById(R.id.btn_ok).performClick();
        // The dialog is closed right after confirming, before the reply arrives, and the failure
        // must still come out as a toast.
        send.onBackPressed();
        assertTrue(AppRunner.waitFor(() -> "提示：用户不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        girl.close();
    }

    @Test
    public void aPeersGiftReachesTheApp() throws Exception {
        TestUsers.user("13800130011", "小丽", "W");
        Peer boy = Peer.connect("13800130012", "阿强", "M");
        boy.user.put("buyCoin", 500);
        TestUsers.signIn("13800130011", "小丽", "W");

        // The peer sends ten of present 20002 to the signed-in user over HTTP on the plain channel
        // "0".
        JSONObject reply = boy.post(HttpAction.GiftSend, Map.of("targetId", SystemConfig.getMainUser().getUserId(),
                "presentId", "20002", "num", 10, "fromType", "0"));
        assertTrue(reply.getBoolean("result"));
        // Ten of them raise profitCoin to 200, which implies 20 per lollipop; the test polls
        // because the update reaches the app asynchronously.
        assertTrue(AppRunner.waitFor(() -> SystemConfig.getMainUser().getProfitCoin().intValue() == 200, 5000));
        assertEquals("阿强送给你10个棒棒糖", ShadowToast.getTextOfLatestToast());
        boy.close();
    }

    @Test
    public void theProfileSheetChecksTheBalanceForOneTenAndNinetyNine() throws Exception {
        // A balance of 50 covers one rose (10) but not ten (100) or ninety-nine (990).
        TestUsers.user("13800130021", "钱少", "M").put("buyCoin", 50);
        Peer girl = Peer.connect("13800130022", "小雪", "W");
        TestUsers.signIn("13800130021", "钱少", "M");
        UserInfoActivity profile = (UserInfoActivity) AppRunner.start(
                new Intent(app, UserInfoActivity.class).putExtra("userId", girl.userId()));
        AppRunner.waitFor(() -> "小雪".contentEquals(((TextView) profile.findViewById(R.id.txt_title)).getText()), 5000);
        profile.findViewById(R.id.btn_gift).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("50", ((TextView) sheet.findViewById(R.id.tv_money)).getText().toString());
        ViewPager pages = sheet.findViewById(R.id.vPager);
        // Building page 0 through the adapter yields the first grid of presents without laying out
        // the pager.
        GridView grid = (GridView) ((View) pages.getAdapter().instantiateItem(pages, 0)).findViewById(R.id.gridview);

        Dialog affirm = pick(grid, 0); // 玫瑰, 10 each
        Button ok = affirm.findViewById(R.id.btn_ok);
        View pay = affirm.findViewById(R.id.btn_goto_pay);
        assertTrue(ok.isEnabled());
        assertEquals("赠送", ok.getText().toString());
        // Each larger count exceeds the balance of 50, so confirming is disabled, the button asks
        // for a top-up and the pay button shows.
        for (int count : new int[] {R.id.rb_10, R.id.rb_99}) {
            affirm.findViewById(count).performClick();
            assertFalse(ok.isEnabled());
            assertEquals("余额不足，去充值", ok.getText().toString());
            assertEquals(View.VISIBLE, pay.getVisibility());
        }
        pay.performClick();
        // getNextStartedActivity also removes that intent from the recorded queue.
        assertEquals(PayActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // One rose costs 10, within the balance, so sending goes ahead and the total falls from 50
        // to 40.
        affirm.findViewById(R.id.rb_1).performClick();
        ok.performClick();
        assertNotNull(girl.await("RECEIVED_GIFT", 5000));
        AppRunner.waitFor(() -> !sheet.isShowing(), 3000);
        assertFalse(sheet.isShowing());
        assertEquals(40, SystemConfig.getMainUser().getTotalCoin());
        girl.close();
    }

    @Test
    public void inAVideoCallTheFaceAndGiftSheetsOpenAndTheGiftCarriesTheRoom() throws Exception {
        TestUsers.user("13800130031", "视频哥", "M").put("buyCoin", 300);
        Peer girl = Peer.connect("13800130032", "主播", "W");
        TestUsers.signIn("13800130031", "视频哥", "M");
        // The video call screen needs microphone and camera permission before it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        UserInfoActivity profile = (UserInfoActivity) AppRunner.start(
                new Intent(app, UserInfoActivity.class).putExtra("userId", girl.userId()));
        AppRunner.waitFor(() -> "主播".contentEquals(((TextView) profile.findViewById(R.id.txt_title)).getText()), 5000);
        SoundPlayUtils.setIsPlaySound(false); // the ring tone needs a media player the host has not
        profile.findViewById(R.id.btn_video).performClick();
        VideoChatViewActivity call = AppRunner.waitForActivity(VideoChatViewActivity.class, 5000);
        // Sound is switched back on once the call screen is up, since the setting is global and
        // would otherwise carry into later code.
        SoundPlayUtils.setIsPlaySound(true);
        assertNotNull(girl.await("INVITATION", 5000));
        String roomId = null;
        // Finds the room whose callee is the receiver; if several match, the last one seen wins.
        for (Map<String, Object> room : BackendStub.get().rooms.values()) {
            if (girl.userId().equals(room.get("calleeId"))) {
                roomId = (String) room.get("roomId");
            }
        }

        call.onFaceClicked(null);
        assertEquals("人脸设置", ListRows.text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).trim());
        call.onGiftClicked(null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewPager pages = sheet.findViewById(R.id.vPager);
        GridView grid = (GridView) ((View) pages.getAdapter().instantiateItem(pages, 0)).findViewById(R.id.gridview);
        // Confirming without choosing a count sends the dialog's default; a kiss at 99 fits the
        // balance of 300.
        pick(grid, 2).findViewById(R.id.btn_ok).performClick(); // 香吻, 99
        assertNotNull(girl.await("RECEIVED_GIFT", 5000));
        Map<?, ?> gift = BackendStub.get().gifts.get(0);
        assertEquals(roomId, gift.get("roomId"));
        // "3" marks the video-call channel, and the gift record also carries the call's room id.
        assertEquals("3", gift.get("fromType"));
        girl.close();
    }
}
