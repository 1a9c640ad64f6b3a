/*
 * Pushes two system notices from BackendStub to the signed-in user. The test waits until the local
 * chat record for id "3" holds both, and only then starts NotificationActivity. Rows are read
 * between the list's header and footer views, and each row's txt_msg holds the bracketed title, a
 * newline and the content. The second notice carries page:VipActivity, so tapping its row must
 * open VipActivity.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.chat.ChatRecordsMgr;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system notices ("3", 系统消息) the user got, each with its title and content; one opens its page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void systemNoticesAreListed() {
        TestUsers.signIn("13800110071", "阿文", "M");
        String me = (String) TestUsers.user("13800110071", "阿文", "M").get("userId");
        BackendStub.get().systemNotice(me, "欢迎", "欢迎来到心动", "");
        BackendStub.get().systemNotice(me, "会员", "开通会员享特权", "page:VipActivity");
        // The screen is started only after this wait, so both messages are already in the record
        // for "3" when it loads.
        AppRunner.waitFor(() -> ChatRecordsMgr.getSP().findRecordForUserId("3") != null
                && ChatRecordsMgr.getSP().findRecordForUserId("3").getMessageList().length == 2, 5000);

        NotificationActivity notes = (NotificationActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        ListView list = ((PullToRefreshListView) notes.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        ListAdapter a = list.getAdapter();
        List<String> shown = new ArrayList<>();
        // Skips header views at the start and footer views at the end, so only notice rows are
        // read.
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            shown.add(((TextView) a.getView(i, null, list).findViewById(R.id.txt_msg)).getText().toString());
        }
        assertEquals("[[欢迎]\n欢迎来到心动, [会员]\n开通会员享特权]", shown.toString());
        // The header count plus one is the second notice, the one that carries the page value.
        int last = list.getHeaderViewsCount() + 1;
        a.getView(last, null, list).findViewById(R.id.layout_info).performClick();
        AppRunner.waitForActivity(VipActivity.class, 5000);
    }
}
