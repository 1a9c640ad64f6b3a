/*
 * Checks the bill screen reached from the Me page. Four bill records are seeded directly into the
 * backend stub under its lock, three for the viewer and one for another user. The test then checks
 * the viewer's rows, their labels by type and sign, and that the clear action empties the list.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bills: the server's bill records by kind, and clearing them. */
@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {

    @Test
    public void billsShowTheirKindsAndClear() {
        String id = (String) TestUsers.user("13800150001", "记账", "M").get("userId");
        String other = (String) TestUsers.user("13800150002", "别人", "W").get("userId");
        BackendStub stub = BackendStub.get();
        // Locks on the stub because the stub serves app requests on other threads while the list
        // is changed.
        synchronized (stub) {
            String t = "2026-01-02T03:04:05.000+0800";
            // Each record is inserted at index 0, so the stub holds them newest first: b4, b3, b2,
            // b1.
            stub.bills.add(0, Map.of("id", "b1", "userId", id, "profit", 99, "type", "PRESENT", "createTime", t));
            stub.bills.add(0, Map.of("id", "b2", "userId", id, "profit", -300, "type", "CREDIT", "createTime", t));
            stub.bills.add(0, Map.of("id", "b3", "userId", id, "profit", -20, "type", "PRESENT", "createTime", t));
            stub.bills.add(0, Map.of("id", "b4", "userId", other, "profit", 20, "type", "VIDEO", "createTime", t));
        }
        BillActivity bills = MeScreens.open("13800150001", "M", u -> { }, R.id.tv_bill, BillActivity.class);
        ListView list = ListRows.pullList(bills);
        assertTrue(AppRunner.waitFor(() -> ListRows.of(list).size() == 3, 5000));
        String rows = ListRows.of(list).toString();
        // Rows must follow the stub's order without the other user's b4: the negative PRESENT
        // bill, then CREDIT, then the positive PRESENT bill.
        assertTrue(rows, rows.indexOf("购买 礼物") < rows.indexOf("消费 积分") && rows.indexOf("消费 积分") < rows.indexOf("收到 礼物"));

        bills.findViewById(R.id.txt_right).performClick();
        assertTrue(AppRunner.waitFor(() -> ListRows.of(list).isEmpty(), 5000));
        synchronized (stub) {
            // One of the four bills remains, which is the other user's b4 if clearing removes only
            // the viewer's three.
            assertEquals(1, stub.bills.stream().filter(b -> id.equals(b.get("userId")) || other.equals(b.get("userId"))).count());
        }
    }
}
