/*
 * Tests reporting another user, both through the quick dialog on a profile and through the full
 * report screen reached from a voice call. Each submitted report lands in BackendStub's reports
 * list, which lastReport() reads, and choosing block adds the target to BackendStub's block list
 * for the signed-in user. The last test checks InformActivity's rules: a tag must be chosen, and
 * the text must be plain, not blank and at most 128 characters. Invalid submits show a toast and
 * send nothing.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.common.SoundPlayUtils;
import com.brilanex.heartbeat.app.view.VoiceChatViewActivity;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reporting a user: the quick report on a profile (InformDialog) and the full report from a call (InformActivity). */
@RunWith(RobolectricTestRunner.class)
public class InformActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Throws if no report has been stored yet.
     */
    private static Map<?, ?> lastReport() {
        return BackendStub.get().reports.get(BackendStub.get().reports.size() - 1);
    }

    /**
     * Waits until the title shows the nickname, so the profile has loaded before its buttons are
     * used.
     */
    private UserInfoActivity profile(Peer of, String nick) {
        UserInfoActivity profile = (UserInfoActivity) AppRunner.start(new Intent(app, UserInfoActivity.class).putExtra("userId", of.userId()));
        AppRunner.waitFor(() -> nick.contentEquals(((TextView) profile.findViewById(R.id.txt_title)).getText()), 5000);
        return profile;
    }

    @Test
    public void aProfileReportWithBlockAddsToTheBlockList() throws Exception {
        Peer spammer = Peer.connect("13800130401", "广告号", "W");
        TestUsers.signIn("13800130402", "举报人", "M");
        profile(spammer, "广告号").findViewById(R.id.txt_right).performClick();
        Dialog inform = ShadowDialog.getLatestDialog();
        // Only blocking is chosen; the report is still sent with the tag asserted below.
        inform.findViewById(R.id.rb_add_block).performClick();
        inform.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRunner.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(inform.isShowing());
        assertEquals(spammer.userId(), lastReport().get("targetId"));
        assertEquals("聊天内容违规", lastReport().get("typeTag"));
        assertTrue(BackendStub.get().blacks.get(SystemConfig.getMainUser().getUserId()).contains(spammer.userId()));
        spammer.close();
    }

    @Test
    public void aReportClosedByBackThatFailsIsStillToldOf() throws Exception {
        Peer gone = Peer.connect("13800130403", "已注销", "W");
        TestUsers.signIn("13800130404", "举报人二", "M");
        profile(gone, "已注销").findViewById(R.id.txt_right).performClick();
        Dialog inform = ShadowDialog.getLatestDialog();
        synchronized (BackendStub.get()) {
            BackendStub.get().users.remove(gone.userId()); // the account is closed meanwhile
        }
        inform.findViewById(R.id.btn_ok).performClick();
        // Backing out right after confirming must not hide the failure, which still appears as a
        // toast.
        inform.onBackPressed();
        assertTrue(AppRunner.waitFor(() -> "提示：用户不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        gone.close();
    }

    @Test
    public void aReportFromACallSendsTagsTextAndBlock() throws Exception {
        Peer girl = Peer.connect("13800130411", "通话对象", "W");
        TestUsers.user("13800130412", "通话举报", "M").put("buyCoin", 100);
        TestUsers.signIn("13800130412", "通话举报", "M");
        // The voice call screen needs microphone permission before it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SoundPlayUtils.setIsPlaySound(false); // the ring tone needs a media player the host has not
        profile(girl, "通话对象").findViewById(R.id.btn_voice).performClick();
        AppRunner.waitForActivity(VoiceChatViewActivity.class, 5000).findViewById(R.id.iv_inform).performClick();
        SoundPlayUtils.setIsPlaySound(true);
        InformActivity inform = AppRunner.waitForActivity(InformActivity.class, 3000);

        ViewGroup tags = inform.findViewById(R.id.id_flowlayout);
        // Tags 3 and 5 are sent as one comma-joined string, as the typeTag assertion shows.
        tags.getChildAt(3).performClick();
        tags.getChildAt(5).performClick();
        ((EditText) inform.findViewById(R.id.et_info)).setText("一直发广告让我加微信");
        // This toggle adds the blocking asserted below.
        inform.findViewById(R.id.tb_accpet_hold).performClick();
        inform.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.waitFor(() -> "已收到您的举报信息".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(inform.isFinishing());
        assertEquals("骚扰信息,垃圾广告", lastReport().get("typeTag"));
        assertEquals("一直发广告让我加微信", lastReport().get("descript"));
        assertTrue(BackendStub.get().blacks.get(SystemConfig.getMainUser().getUserId()).contains(girl.userId()));
        girl.close();
    }

    @Test
    public void aReportNeedsATagAndPlainTextOfOneTo128Characters() throws Exception {
        Peer other = Peer.connect("13800130421", "被举报", "W");
        TestUsers.signIn("13800130422", "挑剔的人", "M");
        int before = BackendStub.get().reports.size();
        Activity inform = AppRunner.start(new Intent(app, InformActivity.class).putExtra("userId", other.userId()));
        EditText text = inform.findViewById(R.id.et_info);
        // Submit stays disabled while the text is empty.
        assertFalse(inform.findViewById(R.id.btn_submit).isEnabled());

        text.setText("骗钱");
        inform.findViewById(R.id.btn_submit).performClick();
        assertEquals("你还未选择举报类型", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) inform.findViewById(R.id.id_flowlayout)).getChildAt(6).performClick();
        text.setText("骗钱😀");
        inform.findViewById(R.id.btn_submit).performClick();
        assertEquals("输入的描述信息不支持表情或特殊符号", ShadowToast.getTextOfLatestToast());
        // Whitespace alone enables the button, but submitting rejects it as empty.
        text.setText("   ");
        assertTrue(inform.findViewById(R.id.btn_submit).isEnabled());
        inform.findViewById(R.id.btn_submit).performClick();
        assertEquals("输入的描述信息为空或太长", ShadowToast.getTextOfLatestToast());
        // 129 characters is one over the limit, so the button is disabled and the counter shows
        // 129/128.
        text.setText("长".repeat(129));
        assertFalse(inform.findViewById(R.id.btn_submit).isEnabled());
        assertEquals("129/128", ((TextView) inform.findViewById(R.id.tv_char_num)).getText().toString());
        // Idling lets any stray request complete, so the unchanged count shows that none of the
        // rejected attempts reached the backend.
        AppRunner.idle(300);
        assertEquals(before, BackendStub.get().reports.size());
        other.close();
    }
}
