/*
 * Checks the gift-record lists against gifts that Peers send directly to BackendStub over HTTP
 * through give(). One test lists the signed-in user's sent and received gifts, opened from
 * GiftActivity's right-hand button, and taps a row to open that user's profile. The other opens a
 * moment and pages to its GiftRecordPage, which lists only the gifts tied to that moment's id.
 * Both lists show the newest gift first.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.view.page.GiftRecordPage;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Gift records: one's own sent and received gifts (GiftRecordActivity), and a moment's gifts (GiftRecordPage). */
@RunWith(RobolectricTestRunner.class)
public class GiftRecordActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Tops the sender up to 10000 coins so the balance never blocks a send; a null circleId sends
     * on the plain channel "0", anything else sends on the moment channel "1" with the id
     * attached.
     */
    private static void give(Peer from, Peer to, String presentId, int num, String circleId) throws Exception {
        from.user.put("buyCoin", 10000);
        // The Map.of result is copied into a HashMap because an immutable map would reject adding
        // the moment id.
        Map<String, Object> gift = new java.util.HashMap<>(Map.of("targetId", to.userId(), "presentId", presentId,
                "num", num, "fromType", circleId == null ? "0" : "1"));
        if (circleId != null) {
            gift.put("friendCircleId", circleId);
        }
        assertTrue(from.post(HttpAction.GiftSend, gift).getBoolean("result"));
    }

    @Test
    public void sentAndReceivedGiftsAreListedAndATapOpensTheOtherUser() throws Exception {
        Peer me = Peer.connect("13800130101", "记录哥", "M");
        Peer lily = Peer.connect("13800130102", "莉莉", "W");
        Peer anna = Peer.connect("13800130103", "安娜", "W");
        give(me, lily, "20001", 3, null);
        give(lily, me, "20002", 1, null);
        give(anna, me, "20003", 2, null);
        // Closes the peer's own connection and waits for it to finish before the app signs in as
        // the same user.
        me.closeBlocking();
        TestUsers.signIn("13800130101", "记录哥", "M");

        AppRunner.start(new Intent(app, GiftActivity.class).putExtra("userId", lily.userId()).putExtra("nickName", "莉莉")
                .putExtra("GiftChannel", "0")).findViewById(R.id.txt_right).performClick();
        GiftRecordActivity records = AppRunner.waitForActivity(GiftRecordActivity.class, 5000);
        ListView list = ListRows.pullList(records);
        assertTrue(AppRunner.waitFor(() -> ListRows.of(list).size() == 3, 5000));
        List<String> rows = ListRows.of(list);
        // Newest first: Anna's two kisses come first, and 198 is 2 × 99.
        assertTrue(rows.get(0), rows.get(0).startsWith("安娜") && rows.get(0).contains("收到香吻x2") && rows.get(0).contains("198"));
        assertTrue(rows.get(1), rows.get(1).startsWith("莉莉") && rows.get(1).contains("收到棒棒糖"));
        assertTrue(rows.get(2), rows.get(2).startsWith("莉莉") && rows.get(2).contains("送出玫瑰x3"));

        // Position 1 is the first row, Anna's, so her profile should open.
        list.performItemClick(null, 1, 0);
        UserInfoActivity anna1 = AppRunner.waitForActivity(UserInfoActivity.class, 3000);
        assertEquals(anna.userId(), anna1.getIntent().getStringExtra("userId"));
        lily.close();
        anna.close();
    }

    @Test
    public void aMomentsGiftPageListsEveryGiftOnIt() throws Exception {
        Peer girl = Peer.connect("13800130111", "晓晓", "W");
        Peer tom = Peer.connect("13800130112", "汤姆", "M");
        Peer jim = Peer.connect("13800130113", "吉姆", "M");
        String circleId = girl.post(HttpAction.AddFriendCircle, Map.of("msg", "新裙子"))
                .getJSONObject("param").getString("friendCircleId");
        give(tom, girl, "20001", 1, circleId);
        give(jim, girl, "20005", 1, circleId);
        // This gift has no moment id, so the moment's page must leave it out.
        give(jim, girl, "20002", 1, null);
        // A separate user views the moment, so none of the senders' own lists are involved.
        TestUsers.signIn("13800130114", "看客", "M");

        AlbumContentActivity moment = (AlbumContentActivity) AppRunner.start(
                new Intent(app, AlbumContentActivity.class).putExtra(Constants.FriendCircleID, circleId));
        ViewPager pages = moment.findViewById(R.id.vpager_page);
        // Page 1 of the moment screen holds the gift list; idling lets its fragment create its
        // view.
        pages.setCurrentItem(1);
        AppRunner.idle(100);
        ListView gifts = ListRows.pullList(moment.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof GiftRecordPage).findFirst().get().getView());
        assertTrue(AppRunner.waitFor(() -> ListRows.of(gifts).size() == 2, 5000));
        List<String> rows = ListRows.of(gifts);
        assertTrue(rows.get(0), rows.get(0).startsWith("吉姆") && rows.get(0).contains("收到跑车"));
        assertTrue(rows.get(1), rows.get(1).startsWith("汤姆") && rows.get(1).contains("收到玫瑰"));
        girl.close();
        tom.close();
        jim.close();
    }
}
