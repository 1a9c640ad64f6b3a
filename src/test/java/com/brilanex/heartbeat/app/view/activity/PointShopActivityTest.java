/*
 * Checks the points shop, reached from the Me tab via MeScreens.open with a user whose credit is
 * set before sign-in. The first test expects two goods for a male user, confirms an exchange
 * through CustomAlertDialog, and checks the balance on screen and the credit and vipId the stub
 * stores. The second expects one good for a female user and checks that cancelling, and then
 * confirming with too few points, leave the credit unchanged.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Moments;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Points shop: the goods of the user's sex, exchange after confirming, too few points. */
@RunWith(RobolectricTestRunner.class)
public class PointShopActivityTest {

    @Test
    public void exchangeAfterConfirmingSpendsPoints() {
        // The lambda edits the stub user before sign-in, so the screen loads with 700 credit.
        PointShopActivity shop = MeScreens.open("13800140201", "M", u -> u.put("credit", 700),
                R.id.rl_point_shop, PointShopActivity.class);
        assertEquals(List.of("VIP(VIP三天) 300积分", "VIP(VIP七天) 600积分"), ListRows.of(ListRows.pullList(shop)));
        assertEquals("700", ((TextView) shop.findViewById(R.id.tv_money)).getText().toString());

        shop.findViewById(R.id.btn_buy).performClick();
        Moments.answer(shop, CustomAlertDialog.class, R.id.btn_ok);
        assertTrue(AppRunner.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // 700 minus the first listed price of 300 leaves 400, so the test expects the buy button
        // to take the first row.
        assertEquals("400", ((TextView) shop.findViewById(R.id.tv_money)).getText().toString());
        Map<String, Object> me = BackendStub.get().userByPhone("13800140201");
        assertEquals(400, ((Number) me.get("credit")).intValue());
        assertEquals(1, ((Number) me.get("vipId")).intValue());

        Moments.lastStarted(); // the confirm screen, answered above
        // The btn_money_bug button must lead on to TaskActivity.
        shop.findViewById(R.id.btn_money_bug).performClick();
        AppRunner.waitForActivity(TaskActivity.class, 5000);
    }

    @Test
    public void tooFewPointsOrCancelledExchangesNothing() {
        PointShopActivity girl = MeScreens.open("13800140202", "W", u -> u.put("credit", 100),
                R.id.rl_point_shop, PointShopActivity.class);
        assertEquals(List.of("主播会员(主播会员三天) 300积分"), ListRows.of(ListRows.pullList(girl)));
        girl.findViewById(R.id.btn_buy).performClick();
        Moments.answer(girl, CustomAlertDialog.class, R.id.btn_cancel);
        // Lets the cancelled dialog close before the second tap opens a new one.
        AppRunner.idle(300);
        girl.findViewById(R.id.btn_buy).performClick();
        Moments.answer(girl, CustomAlertDialog.class, R.id.btn_ok);
        assertTrue(AppRunner.waitFor(() -> "提示：积分不足".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // 100 is below the 300 price, so neither the stub nor the screen may change after the
        // rejected exchange.
        assertEquals(100, ((Number) BackendStub.get().userByPhone("13800140202").get("credit")).intValue());
        assertEquals("100", ((TextView) girl.findViewById(R.id.tv_money)).getText().toString());
    }
}
