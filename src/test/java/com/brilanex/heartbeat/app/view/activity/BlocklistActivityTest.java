/*
 * Drives the block-list screen end to end under Robolectric. The test seeds two peers into the
 * signed-in user's entry in `BackendStub.blacks` and reaches the screen through the settings row.
 * It then checks the listed rows, a declined removal and a confirmed one. Sign-in has to happen
 * before `SettingActivity` starts, and the `Fragment_MsgTest` helpers read the rows and answer the
 * confirm dialog.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.view.fragment.Fragment_MsgTest;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The block list from settings: the users I blocked, one removed after confirming. */
@RunWith(RobolectricTestRunner.class)
public class BlocklistActivityTest {

    @Test
    public void blockedUsersListedAndRemovedAfterConfirming() throws Exception {
        TestUsers.signIn("13800110051", "阿龙", "M");
        String me = (String) TestUsers.user("13800110051", "阿龙", "M").get("userId");
        Peer a = Peer.connect("13800110052", "小雪", "W");
        Peer b = Peer.connect("13800110053", "小雨", "W");
        // `computeIfAbsent` creates this user's block set on first use. Being a `LinkedHashSet`,
        // it keeps insertion order, which matches the check below that the first peer added is row
        // 0.
        BackendStub.get().blacks.computeIfAbsent(me, k -> new java.util.LinkedHashSet<>()).add(a.userId());
        BackendStub.get().blacks.get(me).add(b.userId());

        SettingActivity settings = (SettingActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        settings.findViewById(R.id.txt_black).performClick();
        BlocklistActivity blocks = AppRunner.waitForActivity(BlocklistActivity.class, 5000);
        ListView list = ((PullToRefreshListView) blocks.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The rows load asynchronously, so the test waits until both are shown before reading row
        // 0.
        AppRunner.waitFor(() -> Fragment_MsgTest.rows(list).size() == 2, 5000);
        assertTrue(Fragment_MsgTest.rows(list).toString(), Fragment_MsgTest.rows(list).get(0).startsWith("小雪|"));

        // Item positions include the pull-to-refresh list's header views, so the first data row
        // sits just after them.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        // Declining the confirm dialog removes nothing, and the count is still 2 right away with
        // no waiting.
        Fragment_MsgTest.answer(blocks, false);
        assertEquals(2, Fragment_MsgTest.rows(list).size());
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        Fragment_MsgTest.answer(blocks, true);
        // After confirming, the test waits for one row, then checks that the backend set has
        // shrunk from 2 to 1.
        AppRunner.waitFor(() -> Fragment_MsgTest.rows(list).size() == 1, 5000);
        assertTrue(Fragment_MsgTest.rows(list).get(0).startsWith("小雨|"));
        assertEquals(1, BackendStub.get().blacks.get(me).size());
        // Each peer is closed at the end.
        a.close();
        b.close();
    }
}
