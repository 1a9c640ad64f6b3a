/*
 * Robolectric tests of the visitor list. Visits are made as connected Peers fetching a user by id
 * through the HTTP action FindUserForID. The first test opens one's own list from the Me tab: the
 * unread badge counts distinct visitors, the list shows the newest first, and opening it marks the
 * visits read on the server. The second test opens another user's list from their profile, where
 * nothing is marked read.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Visitors: who looked at me (badge, list, marked read) and who looked at another user. */
@RunWith(RobolectricTestRunner.class)
public class VisitorActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Records one visit by having the Peer look up the user by id; the test fails unless the
     * server's result flag is true.
     */
    private static void visit(Peer who, String userId) throws Exception {
        assertTrue(who.post(HttpAction.FindUserForID, Map.of("userId", userId)).getBoolean("result"));
    }

    /**
     * Switches to the profile tab and lets it settle, then returns the unread visitor badge.
     */
    private static TextView badge(MainActivity main) {
        main.findViewById(R.id.re_profile).performClick();
        AppRunner.idle(100);
        return main.findViewById(R.id.tv_tip_num_visitors);
    }

    @Test
    public void visitsRaiseTheBadgeAndMyListMarksThemRead() throws Exception {
        Peer early = Peer.connect("13800130501", "早来的", "M");
        Peer tom = Peer.connect("13800130502", "汤米", "M");
        Map<String, Object> me = TestUsers.user("13800130503", "人气王", "W");
        visit(early, (String) me.get("userId"));
        // Repeat visits by one person count once, so the badge reads 1, not 2.
        visit(early, (String) me.get("userId")); // twice: still one visitor
        MainActivity main = TestUsers.signIn("13800130503", "人气王", "W");
        TextView badge = badge(main);
        assertTrue(AppRunner.waitFor(() -> "1".contentEquals(badge.getText()) && badge.getVisibility() == View.VISIBLE, 5000));

        visit(tom, SystemConfig.getMainUser().getUserId());
        assertTrue(AppRunner.waitFor(() -> "2".contentEquals(badge.getText()), 5000));

        main.findViewById(R.id.view_visitor).performClick();
        VisitorActivity visitors = AppRunner.waitForActivity(VisitorActivity.class, 3000);
        assertEquals("谁看过我", ((TextView) visitors.findViewById(R.id.txt_title)).getText().toString());
        // Rows are read after a pull refresh. Tom, the latest visitor, is listed first and the
        // earlier visitor second.
        ListView list = ListRows.pullList(visitors);
        assertTrue(AppRunner.waitFor(() -> ListRows.of(list).size() == 2, 5000));
        List<String> rows = ListRows.of(list);
        assertTrue(rows.get(0), rows.get(0).startsWith("汤米"));
        assertTrue(rows.get(1), rows.get(1).startsWith("早来的"));
        // Opening one's own list clears the badge and the local unread count, and marks every
        // visit to this user as read on the server.
        assertTrue(AppRunner.waitFor(() -> badge.getVisibility() != View.VISIBLE, 5000));
        assertEquals(0, SystemConfig.getMainUser().getUnreadVisitor());
        assertTrue(BackendStub.get().visits.stream().filter(v -> me.get("userId").equals(v.get("targetId")))
                .allMatch(v -> (Boolean) v.get("read")));

        // The assertion ties list position 1 to Tom, who is listed first, and expects his profile
        // to open.
        list.performItemClick(null, 1, 0);
        assertEquals(tom.userId(), AppRunner.waitForActivity(UserInfoActivity.class, 3000).getIntent().getStringExtra("userId"));
        early.close();
        tom.close();
    }

    @Test
    public void anotherUsersVisitorsAreListedWithoutMarkingThemRead() throws Exception {
        Peer star = Peer.connect("13800130511", "明星", "W");
        Peer fan = Peer.connect("13800130512", "粉丝", "M");
        visit(fan, star.userId());
        TestUsers.signIn("13800130513", "路人", "M");

        // Opening the star's profile as the signed-in passer-by is itself a visit, so the list
        // then holds two rows, the passer-by first.
        UserInfoActivity profile = (UserInfoActivity) AppRunner.start(new Intent(app, UserInfoActivity.class).putExtra("userId", star.userId()));
        AppRunner.waitFor(() -> "明星".contentEquals(((TextView) profile.findViewById(R.id.txt_title)).getText()), 5000);
        profile.findViewById(R.id.view_visitor).performClick();
        VisitorActivity visitors = AppRunner.waitForActivity(VisitorActivity.class, 3000);
        assertEquals("谁看过明星", ((TextView) visitors.findViewById(R.id.txt_title)).getText().toString());
        ListView list = ListRows.pullList(visitors);
        assertTrue(AppRunner.waitFor(() -> ListRows.of(list).size() == 2, 5000));
        List<String> rows = ListRows.of(list);
        assertTrue(rows.get(0), rows.get(0).startsWith("路人"));
        // Another user's list carries no "new" mark on its rows.
        assertFalse(rows.get(0), rows.get(0).contains("新"));
        assertTrue(rows.get(1), rows.get(1).startsWith("粉丝"));
        // Gives any read-marking request time to arrive, so the check that every visit is still
        // unread is meaningful.
        AppRunner.idle(300);
        assertTrue(BackendStub.get().visits.stream().filter(v -> star.userId().equals(v.get("targetId")))
                .noneMatch(v -> (Boolean) v.get("read")));
        star.close();
        fan.close();
    }
}
