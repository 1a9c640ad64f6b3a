package com.brilanex.heartbeat.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.brilanex.heartbeat.app.chat.MessageBody.CallMessageBody;
import com.brilanex.heartbeat.app.common.TipUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat records per user: full sync, new messages in time order, unread counts, removal. */
@RunWith(RobolectricTestRunner.class)
public class ChatRecordsMgrTest {
    private static String user(String id, String nick) {
        return "{\"userId\":\"" + id + "\",\"nickName\":\"" + nick + "\"}";
    }

    private static String msg(String type, String text, String time, boolean received) {
        return "{\"msgType\":\"" + type + "\",\"message\":" + JSONObject.quote(text)
                + ",\"createTime\":\"2024-05-06T" + time + ".000+0000\",\"received\":" + received + "}";
    }

    @Test
    public void recordsAreKeptPerUserInTimeOrderWithUnreadCounts() throws JSONException {
        TextView badge = new TextView(RuntimeEnvironment.getApplication());
        TipUtils.getInstance().AttachView(TipUtils.TIP_CHAT, badge);

        ChatRecordsMgr.initData("{\"chatList\":["
                + "{\"userBaseInfoWsVo\":" + user("U1", "小红") + ",\"unreadMsgNub\":1,\"messageList\":["
                + msg("TEXT", "later", "10:00:00", true) + "," + msg("TEXT", "first", "09:00:00", false) + "]},"
                + "{\"userBaseInfoWsVo\":" + user("U2", "小明") + ",\"unreadMsgNub\":0,\"messageList\":[]}]}");
        ChatRecordsMgr mgr = ChatRecordsMgr.getSP();
        assertEquals(2, mgr.getList().size());
        ChatRecordUser u1 = mgr.findRecordForUserId("u1");
        assertEquals("later", u1.getLastMsg().getBody().getMessage());
        assertEquals("first", u1.getMessageList()[0].getBody().getMessage());
        assertEquals("1", badge.getText().toString());

        // a gift from a new user, then a message I sent to U1 (no unread)
        ChatRecordsMgr.ReceiveMsgInfo info = mgr.onReceivedMsg(new JSONObject("{\"userBaseInfoWsVo\":" + user("U3", "阿强")
                + ",\"chatMessage\":" + msg("PRESENT", "{\"presentNum\":2,\"presentPrice\":10,\"presentId\":\"g1\",\"presentName\":\"玫瑰\"}", "11:00:00", true) + "}"));
        assertEquals(ChatMsgType.PRESENT.getText(), info.type);
        assertEquals("阿强：礼物[玫瑰 x2]", info.info);
        mgr.onReceivedMsg(new JSONObject("{\"userBaseInfoWsVo\":" + user("U1", "小红")
                + ",\"chatMessage\":" + msg("TEXT", "reply", "12:00:00", false) + "}"));
        assertEquals(3, mgr.getList().size());
        assertEquals(1, mgr.findRecordForUserId("U3").getUnreadMsgNub());
        assertEquals(1, u1.getUnreadMsgNub());
        assertEquals("reply", u1.getLastMsg().getBody().getMessage());
        assertTrue(u1.getLastActiveTime() > mgr.findRecordForUserId("U3").getLastActiveTime());
        assertEquals("2", badge.getText().toString());

        assertNull(mgr.onReceivedMsg(new JSONObject("{\"chatMessage\":{}}")));
        mgr.removeOne("U1");
        assertNull(mgr.findRecordForUserId("U1"));
        assertEquals("1", badge.getText().toString());
        mgr.clearAll();
        assertEquals(0, mgr.getList().size());
        assertEquals(View.INVISIBLE, badge.getVisibility());
        TipUtils.getInstance().DeattachView(TipUtils.TIP_CHAT, badge);
    }

    @Test
    public void badSyncLeavesEmptyRecords() {
        ChatRecordsMgr.initData("not json");
        assertNotNull(ChatRecordsMgr.getSP());
        assertEquals(0, ChatRecordsMgr.getSP().getList().size());
    }

    @Test
    public void aCallBodyComesBackFromAParcel() {
        Parcel parcel = Parcel.obtain();
        new CallMessageBody("{\"state\":2,\"timeLong\":35,\"descript\":\"对方已拒绝\"}").writeToParcel(parcel, 0);
        parcel.writeInt(7); // what follows the body in a Bundle
        parcel.setDataPosition(0);
        CallMessageBody back = CallMessageBody.CREATOR.createFromParcel(parcel);
        assertEquals(CallMessageBody.CallRusult_Reject, back.getResult());
        assertEquals(35, back.getTimeLong());
        assertEquals("对方已拒绝", back.getDescript());
        assertEquals(7, parcel.readInt());
        parcel.recycle();
    }
}
