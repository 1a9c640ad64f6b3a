package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.Cache.DataCache;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.view.page.RankPage;
import com.brilanex.heartbeat.stub.BackendStub;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rankings: yesterday / last week / last month, the type choice, and the lists kept in DataCache. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    /** from gives to a rose gift, sent daysAgo days ago as the stand-in keeps it. */
    private static void gift(Peer from, Peer to, int daysAgo) throws Exception {
        from.user.put("buyCoin", 100);
        assertTrue(from.post(HttpAction.GiftSend, Map.of("targetId", to.userId(), "presentId", "20001", "num", 1,
                "fromType", "0")).getBoolean("result"));
        BackendStub.get().gifts.get(0).put("sendTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .format(new Date(System.currentTimeMillis() - daysAgo * 86400000L - 60000)));
    }

    private static RankActivity openFromMe(MainActivity main) {
        main.findViewById(R.id.re_profile).performClick();
        AppRunner.idle(100);
        main.findViewById(R.id.view_rank).performClick();
        return AppRunner.waitForActivity(RankActivity.class, 3000);
    }

    private static String shown(RankActivity rank, int page) {
        Fragment f = rank.getSupportFragmentManager().getFragments().stream()
                .filter(p -> p instanceof RankPage && p.getArguments().getInt("RANGE") == page).findFirst().get();
        ListView list = f.getView().findViewById(R.id.list_view);
        return String.join("|", ListRows.of(list));
    }

    private static boolean waitShown(RankActivity rank, int page, String name) {
        return AppRunner.waitFor(() -> shown(rank, page).contains(name), 5000);
    }

    @Test
    public void eachRangeAndTypeListsItsUsersAndIsKept() throws Exception {
        Peer giver = Peer.connect("13800130301", "榜送甲", "M");
        Peer today = Peer.connect("13800130302", "榜收今", "W");
        Peer week = Peer.connect("13800130303", "榜收周", "W");
        Peer month = Peer.connect("13800130304", "榜收月", "W");
        gift(giver, today, 0);
        gift(giver, week, 3);
        gift(giver, month, 20);
        Peer hidden = Peer.connect("13800130307", "榜收隐", "W");
        hidden.user.put("hideSetting", Map.of("hideRank", true)); // VIP: 隐藏排行榜
        gift(giver, hidden, 0);
        MainActivity main = TestUsers.signIn("13800130305", "看榜人", "M");
        DataCache.getSP().onLoginOut();

        RankActivity rank = openFromMe(main);
        assertTrue(waitShown(rank, 0, "榜收今"));
        assertFalse(shown(rank, 0).contains("榜收周") || shown(rank, 0).contains("榜收隐"));
        ViewPager pager = rank.findViewById(R.id.vpager_page);
        pager.setCurrentItem(1);
        assertTrue(waitShown(rank, 1, "榜收周"));
        assertFalse(shown(rank, 1).contains("榜收月"));
        pager.setCurrentItem(2);
        assertTrue(waitShown(rank, 2, "榜收月"));
        assertFalse(shown(rank, 2).contains("榜送甲"));

        rank.findViewById(R.id.bt_type2).performClick(); // 消费榜 (the givers), back on yesterday's page
        assertEquals(0, pager.getCurrentItem());
        assertTrue(waitShown(rank, 0, "榜送甲"));
        assertFalse(shown(rank, 0).contains("榜收今"));
        assertTrue(DataCache.getSP().map.keySet().containsAll(List.of(0, 1, 2, 100)));

        Peer late = Peer.connect("13800130306", "榜收迟", "W");
        gift(giver, late, 0);
        rank.finish();
        RankActivity again = openFromMe(main);
        AppRunner.idle(1500);
        assertTrue(shown(again, 0).contains("榜收今"));
        assertFalse(shown(again, 0).contains("榜收迟"));
        again.findViewById(R.id.bt_type2).performClick(); // a new screen starts on its layout's type
        assertTrue(waitShown(again, 0, "榜送甲"));
        for (Peer p : new Peer[] {giver, today, week, month, late, hidden}) {
            p.close();
        }
    }
}
