/*
 * Tests the ranking screen opened from the Me tab, and the pull-to-refresh header its pages use.
 * Several Peer users send gifts whose stored sendTime is pushed back by some days, so each gift
 * falls in one range. The test then checks which names each RankPage lists per ViewPager item, the
 * switch to the givers' ranking, and that the lists kept in DataCache are reused by a second
 * RankActivity. The second test drives PullToRefreshLinearLayout directly with synthetic touch
 * events.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.brilanex.heartbeat.app.widght.PullToRefresh.PullToRefreshLinearLayout;
import com.brilanex.heartbeat.stub.BackendStub;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rankings: yesterday / last week / last month, the type choice, and the lists kept in DataCache. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    /** from gives to a rose gift, sent daysAgo days ago as the stand-in keeps it. */
    private static void gift(Peer from, Peer to, int daysAgo) throws Exception {
        // Gives the sender enough coins before posting, and the post must succeed.
        from.user.put("buyCoin", 100);
        assertTrue(from.post(HttpAction.GiftSend, Map.of("targetId", to.userId(), "presentId", "20001", "num", 1,
                "fromType", "0")).getBoolean("result"));
        // The newest gift is expected at index 0 of the stub's list. The extra 60000 ms keeps a
        // daysAgo of 0 just in the past; daysAgo 3 gives a time 3 × 86400000 + 60000 ms ago.
        BackendStub.get().gifts.get(0).put("sendTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .format(new Date(System.currentTimeMillis() - daysAgo * 86400000L - 60000)));
    }

    private static RankActivity openFromMe(MainActivity main) {
        // Switches to the Me tab and idles briefly so its view_rank entry is in place before the
        // click.
        main.findViewById(R.id.re_profile).performClick();
        AppRunner.idle(100);
        main.findViewById(R.id.view_rank).performClick();
        return AppRunner.waitForActivity(RankActivity.class, 3000);
    }

    private static String shown(RankActivity rank, int page) {
        // Picks the RankPage whose RANGE argument equals page; get() throws if that page has not
        // been created yet.
        Fragment f = rank.getSupportFragmentManager().getFragments().stream()
                .filter(p -> p instanceof RankPage && p.getArguments().getInt("RANGE") == page).findFirst().get();
        ListView list = f.getView().findViewById(R.id.list_view);
        // Rows are joined with | so that a contains check finds a name in any row.
        return String.join("|", ListRows.of(list));
    }

    private static boolean waitShown(RankActivity rank, int page, String name) {
        // Polls for up to 5 s because the page fills its list after the screen opens.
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
        // Called before the screen opens, so the cache check further down reflects the lists this
        // test's screen loads.
        DataCache.getSP().onLoginOut();

        RankActivity rank = openFromMe(main);
        assertTrue(waitShown(rank, 0, "榜收今"));
        // The 3-day gift must not appear in the first range, and the receiver with hideRank set
        // must be left out.
        assertFalse(shown(rank, 0).contains("榜收周") || shown(rank, 0).contains("榜收隐"));
        ViewPager pager = rank.findViewById(R.id.vpager_page);
        pager.setCurrentItem(1);
        assertTrue(waitShown(rank, 1, "榜收周"));
        assertFalse(shown(rank, 1).contains("榜收月"));
        pager.setCurrentItem(2);
        assertTrue(waitShown(rank, 2, "榜收月"));
        // The starting type lists receivers only, so the giver is absent even on the third page.
        assertFalse(shown(rank, 2).contains("榜送甲"));

        rank.findViewById(R.id.bt_type2).performClick(); // 消费榜 (the givers), back on yesterday's page
        assertEquals(0, pager.getCurrentItem());
        assertTrue(waitShown(rank, 0, "榜送甲"));
        assertFalse(shown(rank, 0).contains("榜收今"));
        // The test expects one cache key per list shown: 0, 1 and 2 for the three ranges before
        // the type switch, and 100 after it.
        assertTrue(DataCache.getSP().map.keySet().containsAll(List.of(0, 1, 2, 100)));
        RankPage.newInstance(new Bundle()).setRankClass(1, true); // a page not yet shown, its list kept

        Peer late = Peer.connect("13800130306", "榜收迟", "W");
        // This gift is made after the lists were cached.
        gift(giver, late, 0);
        rank.finish();
        RankActivity again = openFromMe(main);
        // Idles instead of polling, because the reopened screen must still show the cached list
        // without the late receiver after the wait.
        AppRunner.idle(1500);
        assertTrue(shown(again, 0).contains("榜收今"));
        assertFalse(shown(again, 0).contains("榜收迟"));
        again.findViewById(R.id.bt_type2).performClick(); // a new screen starts on its layout's type
        assertTrue(waitShown(again, 0, "榜送甲"));
        // Each Peer holds a socket connection and is closed at the end.
        for (Peer p : new Peer[] {giver, today, week, month, late, hidden}) {
            p.close();
        }
    }

    /** The pull-down header whose listener kind RankPage is: a short pull springs back, a full one refreshes once. */
    @Test
    public void pullHeaderRefreshesOncePastItsThreshold() {
        // Builds the header on its own, with a ScrollView child as the touch target.
        PullToRefreshLinearLayout pull = new PullToRefreshLinearLayout(RuntimeEnvironment.getApplication());
        ScrollView scroll = new ScrollView(RuntimeEnvironment.getApplication());
        pull.addView(scroll);
        // A one-element array lets the lambda count refreshes.
        int[] refreshes = {0};
        pull.setOnRefreshListener(() -> refreshes[0]++);
        View header = pull.getChildAt(0), arrow = pull.findViewById(R.id.head_arrowImageView);
        // The header's resting top padding; each check compares against it to see whether the
        // header is back in its hidden place.
        int hidden = header.getPaddingTop();
        // A 40 px drag (100 to 140) is too short. After release and the spring-back time the
        // padding returns and no refresh fires.
        drag(pull, scroll, true, 100, 110, 140); // short pull, released
        AppRunner.idle(1100);
        assertEquals(hidden, header.getPaddingTop());
        assertEquals(0, refreshes[0]);
        // Not released: a new DOWN at 300 and a 10 px move must not carry over the offset of the
        // earlier pull.
        drag(pull, scroll, false, 300, 310); // a new pull starts from the finger
        assertEquals(hidden, header.getPaddingTop());
        // 300 to 420 is 120 px, past the threshold, so release starts one refresh; the next
        // released drag comes while refreshing and must not add a second.
        drag(pull, scroll, true, 300, 310, 420); // past the threshold, released
        drag(pull, scroll, true, 100, 110, 300); // again while refreshing
        AppRunner.idle(1100);
        assertEquals(1, refreshes[0]);
        pull.finishRefresh();
        // After finishRefresh a 190 px pull is a new drag, and the arrow must get its flip
        // animation.
        drag(pull, scroll, false, 100, 110, 300); // the arrow flips again
        assertNotNull(arrow.getAnimation());
    }

    private static void drag(PullToRefreshLinearLayout pull, View scroll, boolean release, int... ys) {
        // DOWN goes to onInterceptTouchEvent as well as onTouch. Moves and the release go only to
        // onTouch, all at x = 100, with event times 0, 1, 2 and so on.
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        pull.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            pull.onTouch(scroll, MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        if (release) {
            // The release is at the last y of the drag.
            pull.onTouch(scroll, MotionEvent.obtain(0, ys.length, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
        }
    }
}
