/*
 * Robolectric tests of the daily task screen, each opened through MeScreens for a fresh phone
 * number so that every test starts from its own backend user. The screen is driven by clicks, by
 * pushes that BackendStub sends over the socket, and by the share callbacks that WeChat's entry
 * screen and the QQ share listener receive. Each check reads either a label on the screen, a
 * toast, or the user record held by BackendStub, and waits with AppRunner.waitFor wherever a
 * server reply or push lands on a later loop turn.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.wxapi.WXEntryActivity;
import com.brilanex.heartbeat.stub.BackendStub;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Daily tasks: sign-in, the server's task pushes, shares and their rewards. */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    /**
     * Reads the current text of a TextView on the task screen by id; the caller must pass the id
     * of a TextView, or the cast fails.
     */
    static String text(TaskActivity t, int id) {
        return ((TextView) t.findViewById(id)).getText().toString();
    }

    @Test
    public void signInEarnsPointsAndALetterOncePerDay() {
        TaskActivity task = MeScreens.open("13800140301", "M", u -> { }, R.id.view_task, TaskActivity.class);
        // The claim button only reads this label once the task list has loaded, so the note count
        // checked next is already filled in.
        AppRunner.waitFor(() -> "领取".equals(text(task, R.id.btn_task_get)), 5000);
        assertEquals("剩余小纸条：3张", text(task, R.id.tv_txt1));
        task.findViewById(R.id.btn_task_get).performClick();
        // the server's push may come before the reply: wait for the reply itself
        assertTrue(AppRunner.waitFor(() -> ShadowToast.showedToast("领取成功"), 5000));
        // One sign-in per day: after the claim the button reads as claimed and is disabled, the
        // note count goes from 3 to 4, and the server credits 10 points.
        assertEquals("已领取", text(task, R.id.btn_task_get));
        assertEquals("剩余小纸条：4张", text(task, R.id.tv_txt1));
        assertFalse(task.findViewById(R.id.btn_task_get).isEnabled());
        Map<String, Object> me = BackendStub.get().userByPhone("13800140301");
        assertEquals(10, ((Number) me.get("credit")).intValue());

        // a task the server settles by itself arrives on the socket
        BackendStub.get().push((String) me.get("userId"), "USER", "TASK_COMPLETE", null,
                Map.of("taskAction", "shareQQ", "credit", 20, "privateLetterNum", 5));
        // The pushed privateLetterNum of 5 replaces the shown count rather than adding to it: the
        // label goes from 4 to 5, not to 9.
        assertTrue(AppRunner.waitFor(() -> "已领取".equals(text(task, R.id.btn_task_share_qq_zone)), 5000));
        assertEquals("剩余小纸条：5张", text(task, R.id.tv_txt1));

        // The pay and invite entries only open other screens; waitForActivity fails the test if
        // the screen does not appear in time.
        task.findViewById(R.id.btn_task_pay).performClick();
        AppRunner.waitForActivity(PayActivity.class, 5000);
        task.findViewById(R.id.btn_task_inivate).performClick();
        AppRunner.waitForActivity(InviteActivity.class, 5000);
    }

    @Test
    public void sharesGoThroughWechatAndQqAndAreRewardedOnce() {
        TaskActivity task = MeScreens.open("13800140302", "W", u -> { }, R.id.view_task, TaskActivity.class);
        Button wx = task.findViewById(R.id.btn_task_share_wx_moments);
        // The WeChat share button is shown only after the task list has loaded, so clicking it
        // earlier could hit a hidden view.
        assertTrue(AppRunner.waitFor(() -> wx.getVisibility() == View.VISIBLE, 5000));
        wx.performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        task.findViewById(R.id.btn_task_share_qq_zone).performClick();
        GridView channels = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
        // The QQ zone share dialog offers a single channel; its one cell is checked by its label
        // text.
        assertEquals(1, channels.getAdapter().getCount());
        assertEquals("QQ空间", channels.getAdapter().getView(0, null, channels) instanceof TextView
                ? ((TextView) channels.getAdapter().getView(0, null, channels)).getText().toString() : "");

        // WeChat reports a finished share to its callback screen, which tells the task screen ("wxShard")
        for (String toast : new String[] {"微信分享完成", "提示：今天已经领取过了"}) {
            // Each pass starts a new WeChat entry screen and hands it a success response (errCode
            // 0). The first pass earns the reward and the second is turned away as already claimed
            // today, so the credit stays at 10.
            WXEntryActivity entry = (WXEntryActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class));
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = 0;
            entry.onResp(resp);
            assertTrue(toast, AppRunner.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
        assertFalse(wx.isEnabled());
        assertEquals(10, ((Number) BackendStub.get().userByPhone("13800140302").get("credit")).intValue());

        // QQ reports a finished share to its listener (its stand-in says "not installed", so as QQ would)
        com.brilanex.heartbeat.app.adpter.ShareGridAdapter.mShareListener.onComplete(null);
        assertTrue(AppRunner.waitFor(() -> "已领取".equals(text(task, R.id.btn_task_share_qq_zone)), 5000));
        assertEquals(20, ((Number) BackendStub.get().userByPhone("13800140302").get("credit")).intValue());
    }

    /** Leaving the screen and coming back keeps one listener for WeChat's report: one share is reported once. */
    @Test
    public void aShareAfterReturningToTheScreenIsReportedOnce() {
        TaskActivity task = MeScreens.open("13800140303", "M", u -> { }, R.id.view_task, TaskActivity.class);
        // A pause and resume must not register a second WeChat listener. If it did, the single
        // response below would be handled twice, and the second pass would show the "already
        // claimed" toast.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(task);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(task);
        WXEntryActivity entry = (WXEntryActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class));
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        entry.onResp(resp);
        assertTrue(AppRunner.waitFor(() -> ShadowToast.showedToast("微信分享完成"), 5000));
        // Gives a duplicate handler a full second to show its toast before the test checks that
        // none appeared.
        AppRunner.idle(1000);
        assertFalse(ShadowToast.showedToast("提示：今天已经领取过了"));
    }
}
