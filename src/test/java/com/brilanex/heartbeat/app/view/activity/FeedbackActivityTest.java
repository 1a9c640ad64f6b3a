/*
 * Submits feedback twice from the Me tab after an empty submit is refused. Each sent text clears
 * the input, the list shows both entries with the newest first, and `BackendStub.feedback` holds
 * both.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.stub.BackendStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the Me tab: sent to the server and listed below, newest first. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackIsSubmittedAndListed() {
        MainActivity main = com.brilanex.heartbeat.app.view.fragment.Fragment_MeTest.meTab("13800160050", "阿峰", "M");
        main.findViewById(R.id.view_feedback).performClick();
        FeedbackActivity f = AppRunner.waitForActivity(FeedbackActivity.class, 3000);
        EditText text = f.findViewById(R.id.et_feedback);
        ListView list = f.findViewById(R.id.lv_feedback);

        // With nothing typed, submit shows a prompt toast instead of sending.
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        for (String s : new String[] {"视频卡顿", "希望增加夜间模式"}) {
            text.setText(s);
            f.findViewById(R.id.btn_submit).performClick();
            // The input clears only after a submission succeeds, so each loop waits for that
            // before typing the next text.
            assertTrue(AppRunner.waitFor(() -> "".contentEquals(text.getText()), 5000));
        }
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        // Row 0 holds the second submission, so the list is newest first. The check uses
        // `endsWith` because the row string carries a prefix before the text.
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith("希望增加夜间模式"));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Only entries with these two contents are counted, so other entries in the shared
        // feedback list do not affect the count of 2.
        assertEquals(2, BackendStub.get().feedback.stream().filter(x -> "视频卡顿".equals(x.get("content")) || "希望增加夜间模式".equals(x.get("content"))).count());
    }
}
