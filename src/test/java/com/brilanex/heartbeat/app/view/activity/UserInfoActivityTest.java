/*
 * Robolectric tests of another user's profile screen, opened by userId from a signed-in
 * MainActivity. Profiles are set up through TestUsers, and a connected Peer stands for the other
 * user, so it counts as online and receives socket notifications. Actions on the screen are
 * checked through the next started activity intent, toasts, dialogs, and messages that the Peer
 * receives.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.view.VoiceChatViewActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile: what it shows and what can be done from it. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Starts the profile for the user map's userId and waits until the name label is filled in,
     * which signals that the profile reply has been applied. If the name is still empty after 5
     * seconds, the screen is returned anyway and later asserts will fail.
     */
    private static UserInfoActivity open(MainActivity main, Map<String, Object> user) {
        UserInfoActivity screen = (UserInfoActivity) AppRunner.start(new Intent(main, UserInfoActivity.class)
                .putExtra("userId", (String) user.get("userId")));
        AppRunner.waitFor(() -> ((TextView) screen.findViewById(R.id.tv_name)).getText().length() > 0, 5000);
        return screen;
    }

    /**
     * Pops the oldest activity intent that the application has started, or returns null when none
     * are left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsTheProfileAndItsActionsReachTheOtherUser() throws Exception {
        Map<String, Object> u = TestUsers.user("13800090071", "小雨", "W");
        // Shows the WeChat id and adds two approved photos (status 1); the photo grid below must
        // therefore hold exactly two cells.
        u.putAll(Map.of("wechatId", "xiaoyu88", "isShowWechat", 1, "photos",
                new ArrayList<>(List.of(Map.of("path", "/upload/a.jpg", "status", 1), Map.of("path", "/upload/b.jpg", "status", 1)))));
        Peer rain = Peer.connect("13800090071", "小雨", "W");
        MainActivity main = TestUsers.signIn("13800090070", "阿伦", "M");
        UserInfoActivity screen = open(main, rain.user);
        assertEquals("小雨", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // The user counts as online because the Peer for that phone is connected; the offline test
        // leaves this label empty.
        assertEquals("在线", ((TextView) screen.findViewById(R.id.tv_online)).getText().toString());
        assertEquals(2, ((GridView) screen.findViewById(R.id.grid_img)).getAdapter().getCount());

        screen.findViewById(R.id.tv_wechat).performClick();
        assertTrue(AppRunner.waitFor(() -> "微信：xiaoyu88".equals(((TextView) screen.findViewById(R.id.tv_wechat)).getText().toString()), 5000));

        screen.findViewById(R.id.btn_add_friend).performClick();
        // The friend request reaches the other user as a FRIEND_APPLY_NOTIFY message over the
        // socket, and the sender then sees a confirmation toast.
        assertNotNull(rain.await("FRIEND_APPLY_NOTIFY", 5000));
        assertTrue(AppRunner.waitFor(() -> ShadowToast.showedToast("已发送好友申请"), 5000));

        // Drains every intent started so far, so that the next nextStarted returns exactly the
        // intent started by the chat button.
        while (nextStarted() != null) {
            continue;
        }
        screen.findViewById(R.id.btn_chat).performClick();
        assertEquals(ChatActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.btn_voice).performClick();
        // The voice call intent is started after a server round trip, so the test waits until an
        // intent is queued before popping it.
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent call = nextStarted();
        assertEquals(VoiceChatViewActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("10", call.getStringExtra("callPrice"));
        screen.findViewById(R.id.btn_gift).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.txt_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        rain.close();
    }

    @Test
    public void callingAnOfflineUserIsRefused() {
        // This user has no connected Peer, so the profile shows no online text and a video call is
        // refused with a toast.
        Map<String, Object> away = TestUsers.user("13800090072", "小晴", "W");
        MainActivity main = TestUsers.signIn("13800090070", "阿伦", "M");
        UserInfoActivity screen = open(main, away);
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_online)).getText().toString());
        screen.findViewById(R.id.btn_video).performClick();
        assertTrue(AppRunner.waitFor(() -> ShadowToast.showedToast("对方不在线"), 5000));
    }
}
