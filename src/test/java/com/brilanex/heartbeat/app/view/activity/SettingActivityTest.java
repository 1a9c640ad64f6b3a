/*
 * Tests SettingActivity, opened from the Me tab via Fragment_MeTest.meTab. One test fills the
 * cache directory and checks that clearing empties it. One has two peers send chats, clears the
 * records, then asks the server for all chats again. One covers the block list, the sound switch,
 * the about page and logging out, each entered from the same SettingActivity instance.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.chat.ChatRecordsMgr;
import com.brilanex.heartbeat.app.common.SoundPlayUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.stub.BackendStub;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings from the Me tab: cache, block list, message alerts, about and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    static SettingActivity open(String phone, String nick) {
        MainActivity main = com.brilanex.heartbeat.app.view.fragment.Fragment_MeTest.meTab(phone, nick, "M");
        main.findViewById(R.id.view_setting).performClick();
        return AppRunner.waitForActivity(SettingActivity.class, 3000);
    }

    @Test
    public void cacheIsMeasuredAndCleared() throws Exception {
        // A 300 KB file makes the cache size non-zero before the screen measures it.
        Files.write(new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "big.tmp").toPath(), new byte[300 * 1024]);
        SettingActivity s = open("13800160040", "阿松");
        TextView size = s.findViewById(R.id.txt_cache_size);
        String before = size.getText().toString();
        s.findViewById(R.id.txt_clear_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // Only a change in the size label is checked, not its text.
        assertNotEquals(before, size.getText().toString());
        // Clearing must leave the cache directory with no entries.
        assertEquals(0, org.robolectric.RuntimeEnvironment.getApplication().getCacheDir().list().length);
    }

    @Test
    public void clearRecordEmptiesTheChatsAlsoOnTheServer() throws Exception {
        String me = (String) TestUsers.user("13800160043", "阿桐", "M").get("userId");
        Peer jia = Peer.connect("13800160044", "小甲", "W"), yi = Peer.connect("13800160045", "小乙", "W");
        SettingActivity s = open("13800160043", "阿桐");
        ChatActivityTest.send(jia, me, "TEXT", "在吗");
        ChatActivityTest.send(yi, me, "TEXT", "你好");
        // getSP can return null until the first records arrive; the wait ends once both senders
        // show as two records.
        assertTrue(AppRunner.waitFor(() -> ChatRecordsMgr.getSP() != null && ChatRecordsMgr.getSP().getList().size() == 2, 5000));
        s.findViewById(R.id.txt_clear_record).performClick();
        assertTrue(AppRunner.waitFor(() -> ChatRecordsMgr.getSP().getList().isEmpty(), 5000));
        // Idles 1.1 s after the local clear before asking the server.
        AppRunner.idle(1100);
        // Keeps the current instance so the wait below can tell when the server reply has replaced
        // it.
        ChatRecordsMgr cleared = ChatRecordsMgr.getSP();
        // Requests every chat over the socket; had the server kept the chats, the new list would
        // not be empty.
        s.sendText("CHAT", "GET_ALL_CHAT", new java.util.HashMap<>());
        assertTrue(AppRunner.waitFor(() -> ChatRecordsMgr.getSP() != cleared, 5000));
        assertEquals(0, ChatRecordsMgr.getSP().getList().size());
        jia.close();
        yi.close();
    }

    @Test
    public void blockListMessageAlertsAboutAndLogout() {
        Map<String, Object> me = TestUsers.user("13800160041", "阿柏", "M");
        Map<String, Object> other = TestUsers.user("13800160042", "小坏", "W");
        // Puts the other user on this user's block list in the stub before sign-in;
        // computeIfAbsent creates the set on first use.
        BackendStub.get().blacks.computeIfAbsent((String) me.get("userId"), k -> new java.util.LinkedHashSet<>()).add((String) other.get("userId"));
        SettingActivity s = open("13800160041", "阿柏");

        s.findViewById(R.id.txt_black).performClick();
        BlocklistActivity block = AppRunner.waitForActivity(BlocklistActivity.class, 3000);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) block.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waits for at least one row beyond the headers and footers, which is the blocked user.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 5000));

        s.findViewById(R.id.txt_msgtip).performClick();
        NotifyAciivity notify = AppRunner.waitForActivity(NotifyAciivity.class, 3000);
        CheckBox sound = notify.findViewById(R.id.cb_sound);
        // Only the flip is checked, so the test holds whichever way the switch starts.
        boolean was = sound.isChecked();
        sound.performClick();
        assertEquals(!was, SoundPlayUtils.isIsPlaySound());

        s.findViewById(R.id.txt_about).performClick();
        // The about link is checked by its intent only, without starting the web view.
        Intent about = shadowOf(s).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("Title"));

        // After logout the LoginState flag must read false.
        s.findViewById(R.id.btn_exit).performClick();
        AppRunner.waitForActivity(LoginActivity.class, 3000);
        assertFalse(Utils.getBooleanValue(s, "LoginState"));
    }
}
