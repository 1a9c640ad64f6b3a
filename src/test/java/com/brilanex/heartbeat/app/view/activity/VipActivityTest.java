/*
 * Robolectric tests of the VIP screen, opened through MeScreens with the backend user set up by a
 * callback. The vip helper sets a level and per-level end times in that record. The screen shows
 * the level and the remaining time, offers hide toggles that save to the server only when the
 * level allows them, and links to the pay and points shop screens. Results are read back from
 * BackendStub's user record and from visits.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My VIP: level and expiry, the hide settings kept on the server, the way to pay and to the points shop. */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    /**
     * Sets the user's VIP level, a fixed effect time, and a map from level key to end time in
     * epoch seconds. The time shown as "到期时间" comes from the fixed effect time here, not from the
     * end map.
     */
    static void vip(Map<String, Object> u, int vipId, Map<String, Object> endsByVip) {
        u.put("vipId", vipId);
        u.put("vipEffectTime", "2030-01-31T23:59:59.000+0800");
        u.put("vipEnds", endsByVip);
    }

    /**
     * Returns an end time n days ahead in epoch seconds, with one extra hour. For example, days(5)
     * is now plus 432000 + 3600 seconds, so at least five whole days are still left when the
     * screen counts them.
     */
    static long days(int n) {
        return System.currentTimeMillis() / 1000 + n * 86400L + 3600;
    }

    @Test
    public void vipSeesExpiryAndSavesHideSettings() {
        VipActivity vip = MeScreens.open("13800140101", "M", u -> {
            vip(u, 1, new HashMap<>(Map.of("1", days(30))));
            u.put("hideSetting", new HashMap<>(Map.of("hideCity", true)));
        }, R.id.view_vip, VipActivity.class);
        // The toggle shows as checked only once the saved hideCity setting has loaded, so the
        // later toggles start from the server state.
        AppRunner.waitFor(() -> ((ToggleButton) vip.findViewById(R.id.tb_hide_city)).isChecked(), 5000);
        assertEquals("您已是VIP会员", ((TextView) vip.findViewById(R.id.tv_hello)).getText().toString());
        assertTrue(((TextView) vip.findViewById(R.id.tv_deadline1)).getText().toString().startsWith("到期时间：2030/01/31"));

        vip.findViewById(R.id.tb_hide_money).performClick();
        assertTrue(AppRunner.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The hide map is fetched once, and the wait on hideWhoLookMe below reads this same map,
        // so it expects the setting to be written into it.
        Map<?, ?> hide = (Map<?, ?>) BackendStub.get().userByPhone("13800140101").get("hideSetting");
        assertEquals(true, hide.get("hideCoin"));

        // hiding visits: a profile looked at keeps no visit; one who hides her city is shown none
        vip.findViewById(R.id.tb_hide_visitor).performClick();
        assertTrue(AppRunner.waitFor(() -> Boolean.TRUE.equals(hide.get("hideWhoLookMe")), 5000));
        Map<String, Object> star = TestUsers.user("13800140104", "隐城", "W");
        star.putAll(Map.of("city", "广东.深圳", "hideSetting", Map.of("hideCity", true)));
        // Opening a profile that hides its city while visits are hidden must show the city as not
        // set, and must record no visit to that user.
        TextView info = AppRunner.start(new Intent(vip, UserInfoActivity.class).putExtra("userId", (String) star.get("userId")))
                .findViewById(R.id.tv_info);
        AppRunner.waitFor(() -> info.getText().length() > 0, 5000);
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("城市：未设置\n"));
        assertTrue(BackendStub.get().visits.stream().noneMatch(v -> star.get("userId").equals(v.get("targetId"))));

        vip.findViewById(R.id.btn_buy_point).performClick();
        AppRunner.waitForActivity(PointShopActivity.class, 5000);
        vip.findViewById(R.id.btn_buy_money).performClick();
        AppRunner.waitForActivity(PayActivity.class, 5000);
    }

    @Test
    public void levelsDecideWhatMayBeHidden() {
        // no VIP: nothing may be hidden, nothing is sent
        VipActivity none = MeScreens.open("13800140102", "M", u -> { }, R.id.view_vip, VipActivity.class);
        assertEquals("您还不是VIP会员", ((TextView) none.findViewById(R.id.tv_hello)).getText().toString());
        ToggleButton city = none.findViewById(R.id.tb_hide_city);
        city.performClick();
        AppRunner.idle(500);
        assertFalse(city.isChecked());
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("此功能仅限VIP会员使用，是否开通VIP？", ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
        offer.findViewById(R.id.btn_ok).performClick();
        AppRunner.waitForActivity(PayActivity.class, 5000);
        assertEquals(null, BackendStub.get().userByPhone("13800140102").get("hideSetting"));

        // a one-star girl may hide her city but not her guardians; her paused two-star days show below
        VipActivity girl = MeScreens.open("13800140103", "W", u -> vip(u, 2, new HashMap<>(Map.of("2", days(10), "3", days(5)))),
                R.id.view_vip, VipActivity.class);
        AppRunner.waitFor(() -> girl.findViewById(R.id.rl_vip2).getVisibility() == View.VISIBLE, 5000);
        assertEquals("二星主播(已暂停)", ((TextView) girl.findViewById(R.id.tv_vip2)).getText().toString());
        assertEquals("剩余5天", ((TextView) girl.findViewById(R.id.tv_deadline2)).getText().toString());
        ToggleButton watch = girl.findViewById(R.id.tb_hide_watch);
        watch.performClick();
        // Hiding guardians is not allowed at this level, so the toggle stays unchecked.
        assertFalse(watch.isChecked());
        girl.findViewById(R.id.tb_hide_city).performClick();
        assertTrue(AppRunner.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server map holds only hideCity, which shows that the refused watch toggle sent
        // nothing.
        assertEquals(Map.of("hideCity", true), BackendStub.get().userByPhone("13800140103").get("hideSetting"));
    }
}
