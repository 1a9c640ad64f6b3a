/*
 * A signed-in woman opens the find-men screen from the home fragment. The users seeded beforehand
 * differ in sex and city. Page 0, the active list, must exclude women, and page 1, the nearby
 * list, must hold only the man of her own city. Pulling past the end shows the bottom toast, and
 * tapping the row opens a chat with him. `list` finds each page's list by the `RoomSort` argument
 * of its fragment.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Moments;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A woman finds men: all active ones, those of her city, and opens a chat with one. */
@RunWith(RobolectricTestRunner.class)
public class FindBoyActivityTest {

    @Test
    public void listsMenFiltersNearOnesAndOpensAChat() {
        // Four users are seeded: a man in her city, a man elsewhere, another woman in her city,
        // and the signed-in woman herself.
        TestUsers.user("13800090051", "阿深", "M").put("city", "广东省.汕尾市");
        TestUsers.user("13800090052", "阿京", "M").put("city", "北京市.北京市");
        TestUsers.user("13800090053", "小芳", "W").put("city", "广东省.汕尾市");
        TestUsers.user("13800090050", "小丽", "W").put("city", "广东省.汕尾市");
        MainActivity main = TestUsers.signIn("13800090050", "小丽", "W");
        main.homeFragment.getView().findViewById(R.id.iv_right).performClick();
        FindBoyActivity screen = AppRunner.waitForActivity(FindBoyActivity.class, 5000);

        ListView active = list(screen, 0);
        AppRunner.waitFor(() -> !ListRows.of(active).isEmpty(), 5000);
        // All rows are joined so that a failed check prints the whole list.
        String all = String.join("|", ListRows.of(active));
        assertFalse(all, all.contains("小芳") || all.contains("小丽"));

        ((ViewPager) screen.findViewById(R.id.vpager_page)).setCurrentItem(1);
        // Switching the pager to item 1 brings up the nearby page, whose rows load asynchronously.
        ListView near = list(screen, 1);
        AppRunner.waitFor(() -> !ListRows.of(near).isEmpty(), 5000);
        List<String> rows = ListRows.of(near);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("阿深"));
        // The list's grandparent is the `PullToRefreshListView` that holds it, which
        // `Moments.pullUp` needs.
        Moments.pullUp((PullToRefreshListView) near.getParent().getParent());
        AppRunner.waitFor(() -> "别拉了，已经到底了".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("别拉了，已经到底了", ShadowToast.getTextOfLatestToast());

        // The clicked adapter position 1 must map to the same-city man, because the chat's
        // `userId` extra has to be his.
        near.performItemClick(near.getAdapter().getView(1, null, near), 1, 0);
        ChatActivity chat = AppRunner.waitForActivity(ChatActivity.class, 5000);
        assertEquals(BackendStub.get().userByPhone("13800090051").get("userId"), chat.getIntent().getStringExtra("userId"));
    }

    /**
     * Idles 300 ms so that the pager has attached its fragments, then matches the `RoomSort`
     * argument. A fragment without arguments would throw `NullPointerException`; no match raises
     * `AssertionError`.
     */
    private static ListView list(FindBoyActivity screen, int sort) {
        AppRunner.idle(300);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("RoomSort") == sort) {
                return ListRows.pullList(f.getView());
            }
        }
        throw new AssertionError("no page " + sort);
    }
}
