/*
 * Checks paging of the withdrawal history. Twelve records are seeded into
 * `BackendStub.withdrawals` and the screen is reached through the withdraw screen's record button.
 * The first page shows ten rows, one pull-up loads the remaining two, and a further pull-up only
 * raises a toast. `pullUp` fires the list's pull-up callback by reflection rather than by a
 * gesture, because the listener is held in a private library field.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Withdrawal history: ten a page, more on pulling up, a message past the end. */
@RunWith(RobolectricTestRunner.class)
public class CashRecordActivityTest {

    /** What a pull of the list past its end hands to the screen. */
    @SuppressWarnings("unchecked")
    static void pullUp(PullToRefreshListView pull) throws Exception {
        // `PullToRefreshBase` keeps its two-way listener in the private field
        // `mOnRefreshListener2`. Reading it lets the test call `onPullUpToRefresh` directly; if
        // the field is absent, `getDeclaredField` throws `NoSuchFieldException`.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull)).onPullUpToRefresh(pull);
    }

    @Test
    public void recordsArePaged() throws Exception {
        String id = (String) TestUsers.user("13800150201", "提现多", "W").get("userId");
        BackendStub stub = BackendStub.get();
        // The twelve inserts run while holding the stub's monitor, so other code that also locks
        // the stub never sees a half-filled list.
        synchronized (stub) {
            for (int i = 1; i <= 12; i++) {
                Map<String, Object> w = new HashMap<>(Map.of("id", "c" + i, "userId", id, "coin", 5000 * i, "amount", 50 * i,
                        "state", 0, "createTime", "2026-01-02T03:04:05.000+0800", "targetPlatForm", "支付宝", "targetPlatFormType", 0));
                // Inserting at index 0 reverses the order, so i = 12 ends up first. Its coin is
                // 5000 × 12 = 60000, which row 0 must show, while i = 1 (5000) ends up last, at
                // row 11.
                stub.withdrawals.add(0, w);
            }
        }
        WithdrawCashActivity withdraw = MeScreens.open("13800150201", "W", u -> { }, R.id.btn_money_get, WithdrawCashActivity.class);
        withdraw.findViewById(R.id.tv_record).performClick();
        CashRecordActivity records = AppRunner.waitForActivity(CashRecordActivity.class, 5000);
        ListView list = ListRows.pullList(records);
        // The first load shows exactly ten rows, the page size.
        assertTrue(AppRunner.waitFor(() -> ListRows.of(list).size() == 10, 5000));
        assertTrue(ListRows.of(list).get(0), ListRows.of(list).get(0).contains("60000心币"));

        PullToRefreshListView pull = records.findViewById(R.id.pull_refresh_list);
        pullUp(pull);
        assertTrue(AppRunner.waitFor(() -> ListRows.of(list).size() == 12, 5000));
        assertTrue(ListRows.of(list).get(11), ListRows.of(list).get(11).contains("5000心币"));
        pullUp(pull);
        // Pulling past the last page shows this toast, and the row count stays at 12.
        assertTrue(AppRunner.waitFor(() -> "暂时没有新的数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(12, ListRows.of(list).size());
    }
}
