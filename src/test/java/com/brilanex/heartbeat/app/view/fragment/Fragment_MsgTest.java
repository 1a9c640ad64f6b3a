/*
 * Signs a user in on MainActivity, has Peer users chat with that user, and checks the conversation
 * rows of the messages tab as messages arrive, after a pull to refresh, after clearing, and after
 * an int event on the bus. The static helpers find the tab and its ChatPage list, render the rows
 * to strings, play a pull-down gesture and answer the confirm dialog. Each wait polls until the
 * socket traffic has reached the screen.
 */
package com.brilanex.heartbeat.app.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.chat.ChatRecordsMgr;
import com.brilanex.heartbeat.app.view.page.ChatPage;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The conversations tab: records from GetAllChat and NewMsgChat, newest first, unread counts, refresh, clearing all. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_MsgTest {

    /**
     * Clicking re_chat switches to the messages tab; the 300 ms idle lets the fragment transaction
     * run before the fragments are scanned, and a missing Fragment_Msg fails the test.
     */
    static Fragment_Msg msgTab(MainActivity main) {
        main.findViewById(R.id.re_chat).performClick();
        AppRunner.idle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Msg) {
                return (Fragment_Msg) f;
            }
        }
        throw new AssertionError("no message tab");
    }

    /**
     * ChatPage is a child of the tab, so the tab's child manager is searched; its view must
     * already exist.
     */
    static PullToRefreshListView chatList(Fragment_Msg tab) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof ChatPage) {
                return f.getView().findViewById(R.id.pull_refresh_list);
            }
        }
        throw new AssertionError("no chat page");
    }

    /** Rows of a list as the screen draws them: name, unread badge (or ""), last message. */
    public static List<String> rows(ListView list) {
        // The pull list wraps its adapter with header views, so the wrapped adapter is read to
        // count only the records.
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so each string shows what
            // the adapter binds now.
            View v = a.getView(i, null, list);
            TextView unread = v.findViewById(R.id.unread_msg_number);
            // The badge field is empty when the unread count is hidden; the test below strips any
            // |<digits>岁 piece, so 小芳|1|在吗|23岁 compares as 小芳|1|在吗|.
            rows.add(((TextView) v.findViewById(R.id.txt_name)).getText() + "|"
                    + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "") + "|"
                    + ((TextView) v.findViewById(R.id.txt_content)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.tv_mark)).getText());
        }
        return rows;
    }

    /** The user drags the list down from its top and lets go. */
    public static void pullDown(PullToRefreshListView pull) {
        // The list is measured and placed at 480 by 800 by hand, since the drag is judged against
        // the view's size.
        pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 480, 800);
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // From y 10 the finger moves in 30 px steps, 40, 70 up to 700, 23 moves in all, before the
        // release at 700.
        for (int y = 40; y <= 700; y += 30) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    static void say(Peer from, String toUserId, String text) {
        from.send("CHAT", "NEW_MSG_CHAT", Map.of("targetId", toUserId, "msgType", "TEXT", "message", text));
    }

    /** Answers the dialog the activity asked for (CustomAlertDialog) with its OK or cancel button. */
    public static void answer(Activity host, boolean ok) {
        // Precondition: the host has just started an activity for result; that intent is started
        // as the dialog, the button is clicked, and the dialog's result code is handed back with
        // the same intent so the host's result handler sees it.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        Activity dialog = AppRunner.start(asked.intent);
        dialog.findViewById(ok ? R.id.btn_ok : R.id.btn_cancel).performClick();
        shadowOf(host).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), null);
        AppRunner.idle(300);
    }

    @Test
    public void conversationsListNewestFirstWithUnreadAndClearAll() throws Exception {
        MainActivity main = TestUsers.signIn("13800110001", "阿亮", "M");
        // Looked up with the signed-in user's details, for the userId the peers send to.
        String me = (String) TestUsers.user("13800110001", "阿亮", "M").get("userId");
        Peer hong = Peer.connect("13800110002", "小红", "W");
        Peer fang = Peer.connect("13800110003", "小芳", "W");
        Fragment_Msg tab = msgTab(main);
        ListView list = chatList(tab).getRefreshableView();

        say(hong, me, "你好[微笑]");
        AppRunner.waitFor(() -> rows(list).size() == 1, 5000);
        say(fang, me, "在吗");
        AppRunner.waitFor(() -> rows(list).size() == 2, 5000);
        // Newest first: 小芳 wrote last, so her row leads; each has one unread message.
        assertEquals("[小芳|1|在吗|, 小红|1|你好[微笑]|]", rows(list).toString().replaceAll("\\|\\d+岁", "|"));
        say(hong, me, "晚上好");
        // A second message from 小红 moves her row back to the top with unread 2.
        AppRunner.waitFor(() -> rows(list).get(0).startsWith("小红|2|晚上好"), 5000);
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("小红|2|晚上好"));

        // the customer service answers: its row is marked official
        BackendStub.get().serviceReply(me, "您好，有什么可以帮您？");
        AppRunner.waitFor(() -> rows(list).size() == 3, 5000);
        // The service's row is newest, so it sorts first, and carries the 官方 mark in its last
        // field.
        assertEquals("在线客服|1|您好，有什么可以帮您？|官方", rows(list).get(0));
        tab.getView().findViewById(R.id.layout_service).performClick();
        // The service entry opens a chat with userId 1, the customer service's id.
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("userId"));

        // pull to refresh: the records are built again from the server; again at once is too soon
        ChatRecordsMgr before = ChatRecordsMgr.getSP();
        // Over a second passes before the first pull so the refresh-interval check lets it
        // through; a new ChatRecordsMgr instance shows the records were rebuilt.
        AppRunner.idle(1100);
        pullDown(chatList(tab));
        AppRunner.waitFor(() -> ChatRecordsMgr.getSP() != before, 5000);
        assertNotSame(before, ChatRecordsMgr.getSP());
        assertEquals(3, rows(list).size());
        assertTrue(rows(list).get(1), rows(list).get(1).startsWith("小红|2|晚上好"));
        // Resets the pull state so a second gesture can start; made at once, it only raises the
        // too-soon toast.
        chatList(tab).onRefreshComplete();
        pullDown(chatList(tab));
        AppRunner.waitFor(() -> "刷新的间隔太短了，等下再试".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("刷新的间隔太短了，等下再试", ShadowToast.getTextOfLatestToast());

        // clear all: cancelled keeps them, confirmed empties the list, also on the server
        tab.getView().findViewById(R.id.txt_right).performClick();
        answer(main, false);
        assertEquals(3, rows(list).size());
        tab.getView().findViewById(R.id.txt_right).performClick();
        answer(main, true);
        AppRunner.waitFor(() -> rows(list).isEmpty(), 5000);
        assertEquals(0, rows(list).size());
        // Another spaced-out refresh rebuilds the records from the server and finds none, so the
        // clear reached it too.
        AppRunner.idle(1100);
        ChatRecordsMgr cleared = ChatRecordsMgr.getSP();
        pullDown(chatList(tab));
        AppRunner.waitFor(() -> ChatRecordsMgr.getSP() != cleared, 5000);
        assertEquals(0, ChatRecordsMgr.getSP().getList().size());

        // an int posted on the bus reloads the list from the records
        say(hong, me, "还在吗");
        AppRunner.waitFor(() -> rows(list).size() == 1, 5000);
        // The records are emptied without the list knowing; posting the Integer 1 makes the tab
        // reload from them, so the row disappears.
        ChatRecordsMgr.getSP().clearAll();
        EventBus.getDefault().post(1);
        AppRunner.idle(100);
        assertEquals(0, rows(list).size());
        hong.close();
        fang.close();
    }
}
