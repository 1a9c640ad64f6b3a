/*
 * Robolectric tests of the guardian list for a user. Fans are set up as short-lived Peers that
 * send gifts through the HTTP action GiftSend. The list is opened from the user's profile and read
 * after a pull refresh. Becoming a guardian goes through a SendGiftDialog activity started for a
 * result, and its OK result is passed back to the list screen by hand. Coins are checked on the
 * signed-in user, and gifts in BackendStub's record.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.widght.SendGiftDialog;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Guardians: the list of a user's guardians with the top three marked, and becoming one by the 1314 gift. */
@RunWith(RobolectricTestRunner.class)
public class WatchActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A fan sends gifts (20004 is the guard) through a channel (fromType 0 profile, 1 moment, 2 chat or guard button). */
    private static void guard(String phone, String nick, Peer girl, int times, String gift, String fromType) throws Exception {
        Peer fan = Peer.connect(phone, nick, "M");
        fan.user.put("buyCoin", 1314 * times);
        for (int i = 0; i < times; i++) {
            assertTrue(fan.post(HttpAction.GiftSend, Map.of("targetId", girl.userId(), "presentId", gift,
                    "num", 1, "fromType", fromType)).getBoolean("result"));
        }
        fan.close();
    }

    /**
     * Opens the profile by id and waits for its title, then taps the guardian entry. It also waits
     * until the list has loaded, either hiding the empty tip or showing the no-content text.
     */
    private WatchActivity openGuardians(String girlId, String nick) {
        UserInfoActivity profile = (UserInfoActivity) AppRunner.start(new Intent(app, UserInfoActivity.class).putExtra("userId", girlId));
        AppRunner.waitFor(() -> nick.contentEquals(((TextView) profile.findViewById(R.id.txt_title)).getText()), 5000);
        profile.findViewById(R.id.view_watch).performClick();
        WatchActivity watch = AppRunner.waitForActivity(WatchActivity.class, 3000);
        TextView tip = watch.findViewById(R.id.tv_nocontent);
        AppRunner.waitFor(() -> tip.getVisibility() == View.GONE || watch.getString(R.string.no_content).contentEquals(tip.getText()), 5000);
        return watch;
    }

    @Test
    public void theTopThreeAreMarkedAndThe1314GiftMakesANewGuardian() throws Exception {
        Peer girl = Peer.connect("13800130201", "守护女神", "W");
        guard("13800130202", "大哥", girl, 3, "20004", "2");
        guard("13800130203", "二哥", girl, 2, "20004", "0");
        guard("13800130204", "三哥", girl, 1, "20004", "1");
        // The count of 3 guardians below excludes this rose sender. The first brother, with three
        // guard gifts, ranks first, and his row ends with 3.
        guard("13800130206", "送花的", girl, 1, "20001", "2"); // a rose in chat makes no guardian
        // 2000 coins cover one 1314 guard gift and leave 686, which is checked after the gift.
        TestUsers.user("13800130205", "新守护", "M").put("buyCoin", 2000);
        TestUsers.signIn("13800130205", "新守护", "M");

        WatchActivity watch = openGuardians(girl.userId(), "守护女神");
        assertEquals("守护女神的守护", ((TextView) watch.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("共3位守护者", ((TextView) watch.findViewById(R.id.tv_number)).getText().toString());
        ListView list = ListRows.pullList(watch);
        List<String> rows = ListRows.of(list);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("大哥") && rows.get(0).endsWith("3"));
        assertTrue(rows.get(2), rows.get(2).startsWith("三哥"));

        watch.findViewById(R.id.btn_watch).performClick();
        Activity dialog = AppRunner.waitForActivity(SendGiftDialog.class, 3000);
        // The confirm dialog is started for a result. Its OK result is taken from the dialog and
        // delivered to the list screen with the original request intent.
        Intent ask = shadowOf(watch).getNextStartedActivityForResult().intent;
        assertEquals("守护TA需要赠送1314心币，确定吗？", ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(watch).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(AppRunner.waitFor(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(686, SystemConfig.getMainUser().getTotalCoin());

        // Reopening the list shows four guardians. The fourth row carries a "第4名" rank label
        // instead of the mark given to the top three, and the new guardian is somewhere in the
        // list.
        rows = ListRows.of(ListRows.pullList(openGuardians(girl.userId(), "守护女神")));
        assertEquals(4, rows.size());
        assertTrue(rows.get(3), rows.get(3).startsWith("第4名"));
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.startsWith("新守护")));
        girl.close();
    }

    @Test
    public void onesOwnPageHasNoButtonAndTooFewCoinsAreRefused() throws Exception {
        Peer girl = Peer.connect("13800130211", "冷门女孩", "W");
        TestUsers.signIn("13800130212", "穷小子", "M");

        WatchActivity watch = openGuardians(girl.userId(), "冷门女孩");
        assertEquals("TA还没有守护者", ((TextView) watch.findViewById(R.id.tv_number)).getText().toString());
        watch.findViewById(R.id.btn_watch).performClick();
        AppRunner.waitForActivity(SendGiftDialog.class, 3000).findViewById(R.id.btn_ok).performClick();
        // The guard gift is confirmed with no coins. The server refuses it with the "not enough
        // coins, please recharge" toast and records no gift to this user.
        shadowOf(watch).receiveResult(shadowOf(watch).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(AppRunner.waitFor(() -> "提示：金币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(BackendStub.get().gifts.stream().noneMatch(g -> girl.userId().equals(g.get("targetId"))));

        // One's own guardian page has its own title, and the button to become a guardian is gone.
        Activity own = AppRunner.start(new Intent(app, WatchActivity.class)
                .putExtra("userId", SystemConfig.getMainUser().getUserId()).putExtra("nickName", "穷小子"));
        assertEquals("我的守护", ((TextView) own.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.GONE, own.findViewById(R.id.btn_watch).getVisibility());
        girl.close();
    }
}
