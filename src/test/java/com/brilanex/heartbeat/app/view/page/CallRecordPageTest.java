/*
 * Produces two call records through the call screens, an answered voice call the user places to
 * one Peer and a video call another Peer starts and cancels, then checks the calls page of the
 * messages tab. Rows are read after laying the list out by hand, a row tap must open the caller's
 * UserInfoActivity, and a confirmed clear leaves only the header and the empty-content text. find
 * and room locate fragments and build roomId parameters.
 */
package com.brilanex.heartbeat.app.view.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.view.VideoChatViewActivity;
import com.brilanex.heartbeat.app.view.VoiceChatViewActivity;
import com.brilanex.heartbeat.app.view.activity.CustomAlertDialog;
import com.brilanex.heartbeat.app.view.activity.UserInfoActivity;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Msg;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The calls tab of the messages screen: the records of the user's calls, a tap to the other's page, clearing them. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordPageTest {

    @Test
    public void callsAreListedOpenTheOtherUserAndCanBeCleared() throws Exception {
        // The call screens need microphone and camera permission, and every media source gets
        // empty media info so their sound playback does not fail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MainActivity main = TestUsers.signIn("13800120031", "阿亮", "M");
        // Coins so the user can pay the voice call's callPrice of 10.
        BackendStub.get().userByPhone("13800120031").put("buyCoin", 100);
        Peer answered = Peer.connect("13800120032", "小美", "W"), missed = Peer.connect("13800120033", "小红", "W");

        // an answered voice call made by the app's user, then a video call from 小红 that she cancels
        Activity call = AppRunner.start(new Intent(main, VoiceChatViewActivity.class).putExtra("userId", answered.userId())
                .putExtra("nickName", "小美").putExtra("sex", "W").putExtra("callPrice", "10"));
        // The callee waits for the INVITATION, takes its roomId and joins that room, which
        // connects the call.
        answered.send("ROOM", "JOIN_ROOM", room(answered.await("INVITATION", 5000).getJSONObject("param").getString("roomId")));
        AppRunner.waitFor(() -> call.findViewById(R.id.layout_work).isShown(), 5000);
        // After the work layout shows, over a second passes so the record has a duration before
        // the call is ended.
        AppRunner.idle(1100);
        ((VoiceChatViewActivity) call).onEncCallClicked(null);
        answered.await("CLOSE_ROOM", 5000);
        Map<String, Object> invite = new HashMap<>();
        invite.put("connectUserId", BackendStub.get().userByPhone("13800120031").get("userId"));
        invite.put("callMode", "video");
        missed.send("ROOM", "CREATE_ROOM", invite);
        JSONObject rooming = missed.await("CREATE_ROOMING", 5000).getJSONObject("param");
        // The incoming video call opens VideoChatViewActivity; 小红 then cancels before anyone
        // answers, giving a missed call.
        AppRunner.waitForActivity(VideoChatViewActivity.class, 5000);
        missed.send("ROOM", "CANCEL_ROOM", room(rooming.getString("roomId")));
        missed.await("CANCEL_ROOM", 5000);

        main.findViewById(R.id.re_chat).performClick();
        AppRunner.idle(300);
        Fragment_Msg tab = (Fragment_Msg) find(main.getSupportFragmentManager().getFragments(), Fragment_Msg.class);
        ((ViewPager) tab.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        AppRunner.idle(500);
        PullToRefreshListView pull = find(tab.getChildFragmentManager().getFragments(), CallRecordPage.class)
                .getView().findViewById(R.id.pull_refresh_list);
        // Two records plus the list's header row, hence 2 + 1.
        AppRunner.waitFor(() -> pull.getRefreshableView().getAdapter().getCount() >= 2 + 1, 5000);
        ListView list = pull.getRefreshableView();
        // The list has no parent layout, so it is measured and laid out by hand to create its
        // child rows; child 0 is the header, so children 1 and 2 are the newer and the older
        // record.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(1), second = list.getChildAt(2);
        assertEquals("小红", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("视频通话", ((TextView) first.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("未接通", ((TextView) first.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("小美", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("语音通话", ((TextView) second.findViewById(R.id.tv_type)).getText().toString());
        assertTrue(((TextView) second.findViewById(R.id.tv_info)).getText().toString().startsWith("通话时长 "));

        // Position 1 is the first record, 小红's missed call.
        list.performItemClick(first, 1, 1);
        UserInfoActivity page = AppRunner.waitForActivity(UserInfoActivity.class, 3000);
        assertEquals(missed.userId(), page.getIntent().getStringExtra("userId"));

        tab.getView().findViewById(R.id.txt_right).performClick();
        // The confirm dialog is not run; its RESULT_OK is handed straight back to the activity.
        Intent confirm = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CustomAlertDialog.class.getName(), confirm.getComponent().getClassName());
        shadowOf(main).receiveResult(confirm, Activity.RESULT_OK, null);
        // Once cleared, only the header is left and the empty-content text is set.
        AppRunner.waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == 1, 5000);
        assertEquals("暂无内容", ((TextView) ((View) pull.getParent()).findViewById(R.id.tv_nocontent)).getText().toString());
        answered.close();
        missed.close();
    }

    /**
     * Returns the first fragment of the type, failing the test if there is none.
     */
    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Map<String, Object> room(String roomId) {
        Map<String, Object> p = new HashMap<>();
        p.put("roomId", roomId);
        return p;
    }
}
