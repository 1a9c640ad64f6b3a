/*
 * Checks the invite screen under Robolectric. Three accounts are seeded, and two of them carry the
 * first account's shortId as inviterId. The inviter then signs in and opens the screen from the
 * profile tab. The test reads the weekly tally, each of the three ViewPager tabs and the share
 * dialog in turn, polling with waitFor because the screen fills from the backend asynchronously.
 * Each tab's list is fetched through tab, because a page only has a view after the pager has moved
 * to it.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invite: this week's invited users, the three rank tabs and the share link. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    /**
     * Moves the pager to page i and lets the looper run for 200 ms. It then takes the fragment the
     * adapter returns for that position and reads list_view from that fragment's view.
     */
    static ListView tab(InviteActivity invite, int i) {
        ViewPager pager = invite.findViewById(R.id.view_pager);
        pager.setCurrentItem(i);
        AppRunner.idle(200);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
        return page.findViewById(R.id.list_view);
    }

    @Test
    public void invitedUsersShowAndTheLinkIsShared() {
        // The two invitees point at this shortId. One is M and one is W, which gives the tally of
        // one man and one woman.
        Map<String, Object> me = TestUsers.user("13800140401", "邀请人", "M");
        TestUsers.user("13800140402", "被邀男", "M").put("inviterId", me.get("shortId"));
        TestUsers.user("13800140403", "被邀女", "W").put("inviterId", me.get("shortId"));
        InviteActivity invite = MeScreens.open("13800140401", "M", u -> { }, R.id.view_invite, InviteActivity.class);
        TextView week = invite.findViewById(R.id.tv_invite_num);
        assertTrue(AppRunner.waitFor(() -> "本周邀请：男1人，女1人".equals(week.getText().toString()), 5000));

        // Tab 2 must show exactly the two seeded invitees, and every row must end in the 50-coin
        // reward text.
        ListView mine = tab(invite, 2);
        assertTrue(AppRunner.waitFor(() -> mine.getAdapter().getCount() == 2, 5000));
        assertTrue(ListRows.of(mine).toString(), ListRows.of(mine).stream().allMatch(r -> r.endsWith("奖励50心币")));
        ListView award = tab(invite, 0); // 50 a week's invite (backend.json inviteReward)
        // Two invites at 50 coins each make the inviter's row read 100 coins.
        assertTrue(AppRunner.waitFor(() -> ListRows.of(award).stream().anyMatch(r -> r.matches(".*邀请人 +奖励100心币")), 5000));
        ListView count = tab(invite, 1);
        assertTrue(AppRunner.waitFor(() -> count.getAdapter().getCount() > 0, 5000));
        assertTrue(ListRows.of(count).toString(), ListRows.of(count).toString().contains("邀请人"));

        // The share button is polled until it is visible. A click opens a dialog with the warning
        // text and four channel cells. Clicking position 2 with no WeChat client present ends in
        // the not-installed toast.
        View share = invite.findViewById(R.id.btn_invite);
        assertTrue(AppRunner.waitFor(() -> share.getVisibility() == View.VISIBLE, 5000));
        share.performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_invite_warning);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        GridView channels = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
        assertEquals(4, channels.getAdapter().getCount());
        channels.performItemClick(null, 2, 2);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
