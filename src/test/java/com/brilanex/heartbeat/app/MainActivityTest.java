package com.brilanex.heartbeat.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.brilanex.heartbeat.app.chat.ChatRecordsMgr;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Appoint;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Dynamic;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Home;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Me;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Msg;
import com.brilanex.heartbeat.app.ws.WSHelper;
import com.brilanex.heartbeat.stub.BackendStub;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its five tabs, the unread badge, back to leave, the permissions it asks for and its socket. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsSwitchFragmentsAndTabStates() {
        MainActivity main = TestUsers.signIn("13800090001", "阿杰", "M");
        int[] tabs = {R.id.re_dynamic, R.id.re_appoint, R.id.re_chat, R.id.re_profile, R.id.re_home};
        int[] icons = {R.id.ib_dynamic, R.id.ib_appoint, R.id.ib_chat, R.id.ib_profile, R.id.ib_home};
        int[] labels = {R.id.tv_dynamic, R.id.tv_appoint, R.id.tv_chat, R.id.tv_profile, R.id.tv_home};
        Class<?>[] pages = {Fragment_Dynamic.class, Fragment_Appoint.class, Fragment_Msg.class, Fragment_Me.class, Fragment_Home.class};
        int primary = main.getResources().getColor(R.color.colorPrimary);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppRunner.idle(300);
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                assertEquals(f.getClass().getSimpleName(), pages[i].isInstance(f), f.isVisible());
            }
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(i == j, main.findViewById(icons[j]).isSelected());
                assertEquals(i == j, ((TextView) main.findViewById(labels[j])).getCurrentTextColor() == primary);
            }
        }
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void unreadBadgeCountsMessagesFromOthers() throws Exception {
        MainActivity main = TestUsers.signIn("13800090002", "阿强", "M");
        TextView badge = main.findViewById(R.id.unread_msg_number);
        Peer peer = Peer.connect("13800090003", "小雪", "W");
        for (String text : new String[] {"你好", "在吗"}) {
            peer.send("CHAT", "NEW_MSG_CHAT", Map.of("targetId", SystemConfig.getMainUser().getUserId(), "message", text));
        }
        assertTrue(AppRunner.waitFor(() -> "2".equals(badge.getText().toString()), 5000));
        assertEquals(View.VISIBLE, badge.getVisibility());
        peer.close();
    }

    @Test
    public void backReturnsHomeThenLeavesOnASecondPress() {
        MainActivity main = TestUsers.signIn("13800090001", "阿杰", "M");
        main.findViewById(R.id.re_appoint).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.findViewById(R.id.ib_home).isSelected());
        assertFalse(ShadowToast.showedToast("再按一次退出程序"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingPermissionsAreAskedTogetherUntilGranted() {
        String[] wanted = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(wanted);
        MainActivity main = TestUsers.signIn("13800090001", "阿杰", "M");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(998, asked.requestCode);
        assertArrayEquals(wanted, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main.finish();
        main = TestUsers.signIn("13800090001", "阿杰", "M");
        assertEquals(4, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(wanted);
        main.finish();
        main = TestUsers.signIn("13800090001", "阿杰", "M");
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void aClearChatBeforeTheRecordsSyncIsIgnored() throws Exception {
        MainActivity main = TestUsers.signIn("13800090002", "阿强", "M");
        Field records = ChatRecordsMgr.class.getDeclaredField("_sp");
        records.setAccessible(true);
        records.set(null, null); // a fresh process whose chat records have not come yet
        BackendStub.get().push(SystemConfig.getMainUser().getUserId(), "CHAT", "CLEAR_CHAT", null, Map.of());
        AppRunner.idle(500);
        assertFalse(main.isFinishing());
    }

    @Test
    public void aStoppedSocketStaysClosed() {
        TestUsers.signIn("13800090001", "阿杰", "M");
        WSHelper ws = WSHelper.getInstance();
        assertTrue(AppRunner.waitFor(ws::isConnected, 5000));
        AppContext.instance().stopWebSocket();
        AppRunner.idle(1500);
        assertFalse(ws.isConnected());
    }
}
