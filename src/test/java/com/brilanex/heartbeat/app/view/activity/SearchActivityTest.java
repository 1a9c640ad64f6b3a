/*
 * Tests user search, reached from the home fragment's left icon. open creates two users to be
 * found and signs in a third. search picks the name or id mode, types the query, taps the
 * right-hand button, waits for the loading dialog to close and returns the rows. The first test
 * applies for friendship from a result, checks the notification the peer receives, then opens a
 * user found by id. The second checks the blank-query toast and the no-result label.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Searching users by name or id from the home screen, opening one, and applying to be friends. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity open() {
        TestUsers.user("13800090042", "晴天二号", "W");
        TestUsers.user("13800090043", "雨天", "W");
        MainActivity main = TestUsers.signIn("13800090040", "阿明", "M");
        main.homeFragment.getView().findViewById(R.id.iv_left).performClick();
        return AppRunner.waitForActivity(SearchActivity.class, 5000);
    }

    private static List<String> search(SearchActivity screen, int type, String text) {
        screen.findViewById(type).performClick();
        ((EditText) screen.findViewById(R.id.et_search)).setText(text);
        screen.findViewById(R.id.txt_right).performClick();
        ListView list = ListRows.pullList(screen);
        // The latest dialog is captured before waiting; if none was shown, the wait ends at once.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppRunner.waitFor(() -> loading == null || !loading.isShowing(), 5000);
        return ListRows.of(list);
    }

    @Test
    public void findsByNameOrIdOpensTheUserAndAppliesForFriendship() throws Exception {
        Peer sunny = Peer.connect("13800090041", "晴天一号", "W");
        SearchActivity screen = open();
        List<String> rows = search(screen, R.id.rb_for_name, "晴天");
        assertEquals(2, rows.size());
        // The connected Peer also matches, which gives two rows; the message argument prints both
        // rows on failure.
        assertTrue(rows.get(0) + rows.get(1), String.join(",", rows).contains("晴天一号"));

        ListView list = ListRows.pullList(screen);
        // Row order is not fixed, so the index of the Peer's row is found first.
        int at = rows.get(0).contains("晴天一号") ? 0 : 1;
        // Adapter positions include the header views, so the row index is shifted by their count.
        View row = list.getAdapter().getView(at + list.getHeaderViewsCount(), null, list);
        View add = row.findViewById(R.id.btn_add_friend);
        add.performClick();
        JSONObject note = sunny.await("FRIEND_APPLY_NOTIFY", 5000);
        assertNotNull(note);
        // countUnRead of 1 means this is the only pending application the Peer has.
        assertEquals(1, note.getJSONObject("param").getInt("countUnRead"));
        // The add button must hide after the application is sent.
        assertEquals(View.GONE, add.getVisibility());
        sunny.close();

        Map<String, Object> rain = BackendStub.get().userByPhone("13800090043");
        // shortId is the value searched in id mode; exactly one user must match it.
        assertEquals(1, search(screen, R.id.rb_for_id, (String) rain.get("shortId")).size());
        // Clicks the first data row after the headers, which must open UserInfoActivity with that
        // user's id.
        list.performItemClick(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), list.getHeaderViewsCount(), 0);
        UserInfoActivity info = AppRunner.waitForActivity(UserInfoActivity.class, 5000);
        assertEquals(rain.get("userId"), info.getIntent().getStringExtra("userId"));
    }

    @Test
    public void emptyQueryIsRefusedAndNoMatchIsSaid() {
        SearchActivity screen = open();
        // Two spaces count as an empty query.
        search(screen, R.id.rb_for_name, "  ");
        assertEquals("内容为空，无法搜索", ShadowToast.getTextOfLatestToast());
        TextView none = screen.findViewById(R.id.tv_nocontent);
        // The refused search leaves the no-result label hidden.
        assertEquals(View.GONE, none.getVisibility());

        assertEquals(0, search(screen, R.id.rb_for_id, "晴天").size()); // a name is no id
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("没有匹配的结果", none.getText().toString());
        // A later match hides the label again.
        assertEquals(1, search(screen, R.id.rb_for_name, "雨天").size());
        assertEquals(View.GONE, none.getVisibility());
    }
}
