package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Msg;
import com.brilanex.heartbeat.app.view.fragment.Fragment_MsgTest;
import com.brilanex.heartbeat.app.view.page.FriendPage;
import com.brilanex.heartbeat.app.widght.SideBar;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Friends: apply and the other side's notice, the list (tab and screen, A-Z bar), profile on tap, delete after confirming. */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {

    @Test
    public void applyListAndDeleteFriends() throws Exception {
        MainActivity main = TestUsers.signIn("13800110041", "阿伟", "M");
        String me = (String) TestUsers.user("13800110041", "阿伟", "M").get("userId");
        Peer amy = Peer.connect("13800110042", "Amy", "W");
        Peer bella = Peer.connect("13800110043", "Bella", "W");

        // I apply from the other's profile: she is told of one new application
        UserInfoActivity profile = (UserInfoActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(),
                UserInfoActivity.class).putExtra("userId", amy.userId()));
        AppRunner.idle(1500);
        profile.findViewById(R.id.btn_add_friend).performClick();
        JSONObject notice = amy.await("FRIEND_APPLY_NOTIFY", 5000);
        assertEquals(1, notice.getJSONObject("param").getInt("countUnRead"));
        // she accepts by applying back; Bella applies to me: my badge shows her application
        amy.send("FRIEND", "FRIEND_APPLY", Map.of("targetId", me));
        bella.send("FRIEND", "FRIEND_APPLY", Map.of("targetId", me));
        TextView badge = main.findViewById(R.id.unread_msg_number);
        AppRunner.waitFor(() -> "1".contentEquals(badge.getText()), 5000);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // the friends tab: both, the new one marked; pull to refresh fills it
        Fragment_Msg tab = null;
        main.findViewById(R.id.re_chat).performClick();
        AppRunner.idle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Msg) tab = (Fragment_Msg) f;
        }
        PullToRefreshListView pull = null;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof FriendPage) pull = f.getView().findViewById(R.id.pull_refresh_list);
        }
        ListView tabList = pull.getRefreshableView();
        Fragment_MsgTest.pullDown(pull);
        AppRunner.waitFor(() -> Fragment_MsgTest.rows(tabList).size() == 2, 5000);
        String rows = Fragment_MsgTest.rows(tabList).toString();
        assertTrue(rows, rows.startsWith("[Bella||") && rows.contains("Amy||"));

        // the friends screen: the A-Z bar jumps to B; a tap opens the profile
        FriendsActivity friends = (FriendsActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class));
        ListView list = friends.findViewById(R.id.lvContact);
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 2, 5000);
        SideBar bar = friends.findViewById(R.id.sideBar);
        bar.layout(0, 0, 20, 270);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppRunner.idle(100);
        assertEquals(1, list.getSelectedItemPosition());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        UserInfoActivity opened = AppRunner.waitForActivity(UserInfoActivity.class, 5000);
        assertEquals(amy.userId(), opened.getIntent().getStringExtra("userId"));

        // delete Amy after confirming (a cancel first keeps her); she is gone on both sides
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.txt_del).performClick();
        Fragment_MsgTest.answer(friends, false);
        assertEquals(2, list.getAdapter().getCount());
        row.findViewById(R.id.txt_del).performClick();
        Fragment_MsgTest.answer(friends, true);
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(amy.await("FRIEND_DELETE", 5000) != null);
        assertTrue(!BackendStub.get().friends.get(amy.userId()).contains(me));
        amy.close();
        bella.close();
    }

    /** The A-Z bar's letter bubble leaves the window with the screen, closed here by the phone's back key. */
    @Test
    public void theLetterBubbleGoesWithTheScreen() throws Exception {
        TestUsers.signIn("13800110044", "阿亮", "M");
        FriendsActivity friends = (FriendsActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class));
        java.lang.reflect.Field f = FriendsActivity.class.getDeclaredField("mDialogText");
        f.setAccessible(true);
        View bubble = (View) f.get(friends);
        assertTrue(bubble.isAttachedToWindow());
        friends.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(friends.isFinishing());
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)); // Android destroys the closed screen
        AppRunner.idle(100);
        assertTrue(!bubble.isAttachedToWindow());
    }
}
