/*
 * Covers the chat screen against live peers connected to `BackendStub`. `messages` reads each
 * adapter row's `txt_msg` text, and `send` makes a peer push a `NEW_MSG_CHAT` to a user. The tests
 * cover text with emoji in both directions with unread counts cleared on opening, every other
 * message body type rendered as a fixed text, records kept through a `GET_ALL_CHAT` resync, and
 * the customer-service chat and the refusal from a user who blocked the sender.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.chat.ChatRecordsMgr;
import com.brilanex.heartbeat.stub.BackendStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Chatting with one user or the customer service: text with emoji both ways, the other message bodies, records kept. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Builds each row's view from the adapter and reads its `txt_msg` text. A row layout without
     * that view would throw `NullPointerException`.
     */
    static List<String> messages(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.list_view);
        ListAdapter a = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            rows.add(((TextView) a.getView(i, null, list).findViewById(R.id.txt_msg)).getText().toString());
        }
        return rows;
    }

    /**
     * `Map.of` rejects null values, so the target, type and message must all be non-null.
     */
    static void send(Peer from, String to, String type, String message) {
        from.send("CHAT", "NEW_MSG_CHAT", Map.of("targetId", to, "msgType", type, "message", message));
    }

    @Test
    public void textWithEmojiCrossesBothWaysAndStaysInTheRecords() throws Exception {
        MainActivity main = TestUsers.signIn("13800110011", "阿明", "M");
        String me = (String) TestUsers.user("13800110011", "阿明", "M").get("userId");
        Peer hong = Peer.connect("13800110012", "小红", "W");
        send(hong, me, "TEXT", "你好[微笑]");
        // Waiting on this echo here keeps it from being taken later as the reply that the second
        // await expects.
        hong.await("NEW_MSG_CHAT", 5000); // her own message comes back to her too
        // The unread badge is read only once a chat record for the peer exists; one incoming
        // message makes it "1".
        AppRunner.waitFor(() -> ChatRecordsMgr.getSP().findRecordForUserId(hong.userId()) != null, 5000);
        TextView badge = main.findViewById(R.id.unread_msg_number);
        assertEquals("1", badge.getText().toString());

        // the conversation row opens the chat; what is shown is read
        main.findViewById(R.id.re_chat).performClick();
        // Gives the conversation list time to fill before its first data row, after the header
        // views, is clicked.
        AppRunner.idle(300);
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, 0);
        ChatActivity chat = AppRunner.waitForActivity(ChatActivity.class, 5000);
        assertEquals("小红", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("[你好[微笑]]", messages(chat).toString());
        // Opening the chat marks it read: the record's unread count drops to 0 and the badge is no
        // longer visible.
        assertEquals(0, ChatRecordsMgr.getSP().findRecordForUserId(hong.userId()).getUnreadMsgNub());
        assertTrue(badge.getVisibility() != View.VISIBLE);

        // an empty message is not sent; a text with an emoji from the panel is
        EditText input = chat.findViewById(R.id.et_info);
        // This send has an empty input. The later check that exactly two messages exist shows that
        // it added nothing.
        chat.findViewById(R.id.btn_send).performClick();
        input.setText("你也好");
        chat.findViewById(R.id.iv_left).performClick();
        ViewPager smiles = chat.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, smiles.getVisibility());
        // Measuring the `ViewPager` at a fixed 480×300 makes it populate its pages, so child 0,
        // the first emoji grid, exists to be clicked.
        smiles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        AdapterView<?> grid = (AdapterView<?>) smiles.getChildAt(0);
        // The cursor is moved to the end so the emoji's bracket code is appended after the typed
        // text, as the received message shows.
        input.setSelection(input.length());
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        chat.findViewById(R.id.btn_send).performClick();
        // On the receiving side, the text is under `param.chatMessage.message` and the sender's
        // nickname under `param.userBaseInfoWsVo.nickName`.
        JSONObject got = hong.await("NEW_MSG_CHAT", 5000);
        assertEquals("你也好[爱心]", got.getJSONObject("param").getJSONObject("chatMessage").getString("message"));
        assertEquals("阿明", got.getJSONObject("param").getJSONObject("userBaseInfoWsVo").getString("nickName"));
        AppRunner.waitFor(() -> messages(chat).size() == 2, 5000);
        assertEquals("[你好[微笑], 你也好[爱心]]", messages(chat).toString());
        // A successful send clears the input box.
        assertEquals("", input.getText().toString());

        // the records survive a full sync from the server
        AppRunner.idle(1100);
        // The current manager is kept so the wait can tell when the `GET_ALL_CHAT` reply has
        // replaced it with a new instance.
        ChatRecordsMgr old = ChatRecordsMgr.getSP();
        main.sendText("CHAT", "GET_ALL_CHAT", new java.util.HashMap<>());
        AppRunner.waitFor(() -> ChatRecordsMgr.getSP() != old, 5000);
        // The rebuilt record still holds both messages, the received one and the sent one.
        assertEquals(2, ChatRecordsMgr.getSP().findRecordForUserId(hong.userId()).getMessageList().length);

        // the profile button opens the other user's profile
        chat.findViewById(R.id.txt_right).performClick();
        UserInfoActivity info = AppRunner.waitForActivity(UserInfoActivity.class, 5000);
        // The profile button passes the peer's id as the `userId` extra.
        assertEquals(hong.userId(), info.getIntent().getStringExtra("userId"));
        hong.close();
    }

    @Test
    public void giftCallBillAlbumAndNotifyBodiesAreShown() throws Exception {
        TestUsers.signIn("13800110021", "阿强", "M");
        String me = (String) TestUsers.user("13800110021", "阿强", "M").get("userId");
        Peer li = Peer.connect("13800110022", "小丽", "W");
        // Started directly with a `userId` extra, so no conversation-list navigation is needed.
        ChatActivity chat = (ChatActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", li.userId()));
        // Six bodies are sent in a fixed order and are expected to be shown in that same order.
        // Each body is a JSON string placed in the `message` field.
        send(li, me, "PRESENT", "{\"presentNum\":2,\"presentPrice\":10,\"presentId\":\"g1\",\"presentName\":\"玫瑰\"}");
        send(li, me, "VOICE", "{\"state\":0,\"timeLong\":65,\"descript\":\"\"}");
        send(li, me, "VIDEO", "{\"state\":2,\"timeLong\":0,\"descript\":\"对方已拒绝\"}");
        send(li, me, "BILL", "{\"from\":\"" + li.userId() + "\",\"value\":30,\"type\":\"PRESENT\"}");
        send(li, me, "ALBUM", "{\"friendCircleId\":\"c1\",\"msg\":\"今天好开心\",\"photoList\":[],\"createTime\":\"2024-05-06T10:00:00.000+0800\"}");
        send(li, me, "NOTIFY", "{\"title\":\"活动\",\"content\":\"周末充值有礼\",\"imgPath\":\"\",\"jumpUrl\":\"\"}");
        // Each row is checked only after all six have arrived.
        AppRunner.waitFor(() -> messages(chat).size() == 6, 5000);
        List<String> shown = messages(chat);
        assertEquals("礼物[玫瑰 x2]", shown.get(0));
        // Only the voice-call prefix is asserted; the rest of this row's text is not checked.
        assertTrue(shown.get(1), shown.get(1).startsWith("[语音呼叫] "));
        assertEquals("[视频呼叫] 对方已拒绝", shown.get(2));
        assertEquals("[你有一笔30心币到账]", shown.get(3));
        assertEquals("[发布了新的动态]\n今天好开心", shown.get(4));
        assertEquals("[活动]\n周末充值有礼", shown.get(5));
        li.close();
    }

    @Test
    public void customerServiceChatAndRefusedMessage() throws Exception {
        TestUsers.signIn("13800110031", "阿杰", "M");
        String me = (String) TestUsers.user("13800110031", "阿杰", "M").get("userId");
        // With no `userId` extra, the screen is the customer-service chat: it has its own title
        // and the gift button is gone.
        ChatActivity chat = (ChatActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
        assertEquals("在线客服", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.iv_gift).getVisibility());
        ((EditText) chat.findViewById(R.id.et_info)).setText("怎么充值？");
        chat.findViewById(R.id.btn_send).performClick();
        AppRunner.waitFor(() -> messages(chat).size() == 1, 5000);
        // The stub pushes the service side's reply to this user, which becomes the second row.
        BackendStub.get().serviceReply(me, "在我的-钱包里充值");
        AppRunner.waitFor(() -> messages(chat).size() == 2, 5000);
        assertEquals("[怎么充值？, 在我的-钱包里充值]", messages(chat).toString());

        // a user who blocked me: the server refuses, its message shows
        Peer wang = Peer.connect("13800110032", "小王", "W");
        // The block set is keyed by the blocker, so this entry means the peer has blocked me. The
        // server then refuses my messages to them.
        BackendStub.get().blacks.computeIfAbsent(wang.userId(), k -> new java.util.LinkedHashSet<>()).add(me);
        ChatActivity toWang = (ChatActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", wang.userId()));
        ((EditText) toWang.findViewById(R.id.et_info)).setText("在吗");
        toWang.findViewById(R.id.btn_send).performClick();
        AppRunner.waitFor(() -> "对方已将你拉黑".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("对方已将你拉黑", ShadowToast.getTextOfLatestToast());
        // The refused message is never added to the list; only the toast appears.
        assertEquals(0, messages(toWang).size());
        wang.close();
    }
}
