package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.view.fragment.Fragment_MsgTest;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Group message from the find-boys screen: preset messages, a batch sent with letters, the VIP and letter checks with the pay prompt. */
@RunWith(RobolectricTestRunner.class)
public class GroupMsgActivityTest {

    @Test
    public void presetMessageSentToABatchAndChecks() throws Exception {
        Map<String, Object> me = TestUsers.user("13800110061", "小美", "W");
        me.put("vipId", 2);
        TestUsers.signIn("13800110061", "小美", "W");
        Peer boy = Peer.connect("13800110062", "阿飞", "M");

        FindBoyActivity find = (FindBoyActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), FindBoyActivity.class));
        find.findViewById(R.id.txt_right).performClick();
        GroupMsgActivity group = AppRunner.waitForActivity(GroupMsgActivity.class, 5000);
        RecyclerView presets = group.findViewById(R.id.rv_group_message);
        AppRunner.waitFor(() -> presets.getAdapter() != null && presets.getAdapter().getItemCount() == 3, 5000);
        assertEquals("剩余小纸条：3张", ((TextView) group.findViewById(R.id.tv_msg_num)).getText().toString());
        assertEquals("群发10人（1张小纸条）", ((TextView) group.findViewById(R.id.btn_batch1)).getText().toString());

        // SVIP sends the first batch with one letter: the boy gets the first preset
        group.findViewById(R.id.btn_batch1).performClick();
        JSONObject got = boy.await("NEW_MSG_CHAT", 5000);
        assertEquals("你好，可以认识一下吗？", got.getJSONObject("param").getJSONObject("chatMessage").getString("message"));
        AppRunner.waitFor(() -> "群发成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("剩余小纸条：2张", ((TextView) group.findViewById(R.id.tv_msg_num)).getText().toString());

        // a bigger batch needs a higher VIP: the pay prompt, confirmed, opens the pay screen
        group.findViewById(R.id.btn_batch2).performClick();
        Fragment_MsgTest.answer(group, true);
        assertEquals(PayActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());

        // no letters and too few coins: asked to buy, nothing sent
        SystemConfig.getMainUser().setPrivateLetterNum(0);
        group.findViewById(R.id.btn_batch1).performClick();
        Intent asked = shadowOf(group).peekNextStartedActivityForResult().intent;
        assertEquals("颜值和小纸条不足，是否现在就去购买", asked.getStringExtra("msg"));
        Fragment_MsgTest.answer(group, false);
        assertTrue(boy.await("NEW_MSG_CHAT", 1000) == null);
        boy.close();
    }
}
