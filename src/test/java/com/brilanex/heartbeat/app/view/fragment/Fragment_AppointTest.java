/*
 * Robolectric tests for MainActivity's appointment tab, backed by BackendStub's appoints list.
 * signIn seeds user fields, signs in and switches to the tab. page, list and publish then reach
 * the Fragment_Appoint view, its pull-to-refresh list and the publish popup, while mine reads one
 * user's appointments from the server, newest first. The tests check what publishing stores, the
 * coin and VIP checks, responding from the list and the detail screen, a response made after a
 * reload shifted the rows, and the tab's shortcut buttons.
 */
package com.brilanex.heartbeat.app.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.view.activity.AppointContentActivity;
import com.brilanex.heartbeat.app.view.activity.CustomAlertDialog;
import com.brilanex.heartbeat.app.view.activity.FindBoyActivity;
import com.brilanex.heartbeat.app.view.activity.InviteActivity;
import com.brilanex.heartbeat.app.view.activity.TaskActivity;
import com.brilanex.heartbeat.app.view.activity.WebViewActivity;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Appointments: men publish them (price and type, VIP-only options), women respond; one opens on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_AppointTest {

    /**
     * fields are key/value pairs taken two at a time, so an odd count throws
     * ArrayIndexOutOfBoundsException. They are written into the user map before signing in, so the
     * server answers with them.
     */
    private static MainActivity signIn(String phone, String nick, String sex, Object... fields) {
        Map<String, Object> u = TestUsers.user(phone, nick, sex);
        for (int i = 0; i < fields.length; i += 2) {
            u.put((String) fields[i], fields[i + 1]);
        }
        MainActivity main = TestUsers.signIn(phone, nick, sex);
        // re_appoint switches MainActivity to the appointment tab, and the 500 ms idle lets its
        // list load.
        main.findViewById(R.id.re_appoint).performClick();
        AppRunner.idle(500);
        return main;
    }

    private static View page(MainActivity main) {
        // get() throws NoSuchElementException if no Fragment_Appoint is attached yet.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof Fragment_Appoint)
                .findFirst().get().getView();
    }

    private static ListView list(MainActivity main) {
        return ((PullToRefreshListView) page(main).findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Opens the publish popup, picks the type and price and presses publish; returns the popup. */
    private static View publish(MainActivity main, int type, int price, int... toggles) {
        // type and each toggle are view ids clicked in the popup. price is a spinner position, not
        // a coin amount.
        page(main).findViewById(R.id.txt_right).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(type).performClick();
        ((Spinner) pop.findViewById(R.id.sp_price)).setSelection(price);
        for (int t : toggles) {
            pop.findViewById(t).performClick();
        }
        pop.findViewById(R.id.btn_public).performClick();
        return pop;
    }

    private static List<Map> mine(String phone) {
        // Matches on the user's userId. The result keeps the order of the server's list, which the
        // tests index into.
        Object id = BackendStub.get().userByPhone(phone).get("userId");
        return BackendStub.get().appoints.stream().filter(a -> id.equals(a.get("userId"))).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void aManPublishesAWomanRespondsAndOpensOne() {
        MainActivity man = signIn("13800090060", "阿伟", "M", "buyCoin", 1000);
        publish(man, R.id.bt_type2, 1);
        AppRunner.waitFor(() -> mine("13800090060").size() == 1, 5000);
        publish(man, R.id.bt_type1, 0);
        assertTrue(AppRunner.waitFor(() -> mine("13800090060").size() == 2, 5000));
        // Index 0 is the later publish (position 0, price 100) and index 1 the earlier one
        // (position 1, price 199).
        Map voice = mine("13800090060").get(1);
        // The price is cast through int to long to compare with 199L, so a non-Integer value would
        // throw here. The two flags are strings.
        assertEquals(List.of(199L, "1", "0"), List.of((long) (int) voice.get("price"), voice.get("isVideo"), voice.get("isAnonymity")));
        assertEquals(100, mine("13800090060").get(0).get("price"));
        // The man's own list must show both appointments as well.
        assertTrue(AppRunner.waitFor(() -> list(man).getAdapter().getCount() >= 2, 5000));
        man.finish();

        MainActivity woman = signIn("13800090061", "小慧", "W", "idenState", "2");
        ListView list = list(woman);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() >= 2, 5000));
        int at = list.getHeaderViewsCount(); // the newest: 阿伟's video appointment at 100
        View row = list.getAdapter().getView(at, null, list);
        assertEquals("阿伟", ((TextView) row.findViewById(R.id.tv_sender)).getText().toString());
        Button respond = row.findViewById(R.id.btn_ask);
        assertEquals("应约", respond.getText().toString());
        respond.performClick();
        String me = (String) BackendStub.get().userByPhone("13800090061").get("userId");
        // responders on the server holds userIds. The wait is for the woman's id on the newest
        // appointment.
        assertTrue(AppRunner.waitFor(() -> ((List<?>) mine("13800090060").get(0).get("responders")).contains(me), 5000));
        AppRunner.idle(300);
        // The row is rendered again to read its current state. After responding it must show the
        // done label and be disabled.
        Button after = list.getAdapter().getView(at, null, list).findViewById(R.id.btn_ask);
        assertEquals("已应约", after.getText().toString());
        assertFalse(after.isEnabled());

        // The row after the newest is the older appointment (index 1 in mine), opened on
        // AppointContentActivity.
        list.performItemClick(list.getAdapter().getView(at + 1, null, list), at + 1, 0);
        AppointContentActivity one = AppRunner.waitForActivity(AppointContentActivity.class, 5000);
        ListView shown = ((PullToRefreshListView) one.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The detail list holds exactly that one appointment besides its headers and footers.
        assertEquals(1 + shown.getHeaderViewsCount() + shown.getFooterViewsCount(), shown.getAdapter().getCount());
        View detail = shown.getAdapter().getView(shown.getHeaderViewsCount(), null, shown);
        assertEquals("阿伟", ((TextView) detail.findViewById(R.id.tv_sender)).getText().toString());
        detail.findViewById(R.id.btn_ask).performClick(); // respond from the detail screen too
        assertTrue(AppRunner.waitFor(() -> ((List<?>) mine("13800090060").get(1).get("responders")).contains(me), 5000));
    }

    @Test
    public void aResponseReturningAfterAReloadDroppedItsAppointmentEndsCleanly() throws Exception {
        // Peer acts as a second client, so the man's appointments are created through
        // HttpAction.AppointCreate without the UI.
        Peer man = Peer.connect("13800090066", "阿南", "M");
        Map<String, Object> one = Map.of("price", 100, "isVideo", "0");
        man.post(HttpAction.AppointCreate, one);
        MainActivity woman = signIn("13800090067", "小南", "W", "idenState", "2");
        ListView list = list(woman);
        int at = list.getHeaderViewsCount();
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() > at, 5000));
        // The first row's button is kept so it can be tapped after the reload has rebound that
        // position to a newer appointment.
        View respond = list.getAdapter().getView(at, null, list).findViewById(R.id.btn_ask);
        for (int i = 0; i < 10; i++) {
            man.post(HttpAction.AppointCreate, one); // ten newer ones fill the first page
        }
        Fragment_MsgTest.pullDown((PullToRefreshListView) page(woman).findViewById(R.id.pull_refresh_list));
        // The tag at the same position must change, showing that the reload has put a different
        // appointment there.
        assertTrue(AppRunner.waitFor(() -> !respond.getTag().equals(list.getAdapter().getView(at, null, list).findViewById(R.id.btn_ask).getTag()), 5000));
        respond.performClick(); // tapped on the row as it was shown
        String me = (String) BackendStub.get().userByPhone("13800090067").get("userId");
        // The response must still reach the original appointment, which now sits at index 10
        // behind the ten newer ones.
        assertTrue(AppRunner.waitFor(() -> ((List<?>) mine("13800090066").get(10).get("responders")).contains(me), 5000));
        // Lets the response's callbacks finish before the peer disconnects.
        AppRunner.idle(300);
        man.close();
    }

    @Test
    public void publishingNeedsCoinsAndVipForItsOptions() {
        MainActivity poor = signIn("13800090062", "阿穷", "M", "buyCoin", 50);
        // Position 0 costs 100 coins, more than the 50 bought, so a top-up dialog shows and
        // nothing is stored.
        publish(poor, R.id.bt_type1, 0); // 100 coins
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("心币不足，请先充值", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        AppRunner.idle(500);
        assertEquals(0, mine("13800090062").size());

        // Drains the started activities so the next one read is the one the anonymity toggle
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // For a user without VIP, the toggle opens CustomAlertDialog offering VIP and stays
        // unchecked.
        pop.findViewById(R.id.tb_anonymity).performClick();
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomAlertDialog.class.getName(), ask.getComponent().getClassName());
        assertEquals("此功能仅限VIP会员使用，是否开通VIP？", ask.getStringExtra("msg"));
        assertFalse(((ToggleButton) pop.findViewById(R.id.tb_anonymity)).isChecked());
        // Non-VIP users get three prices. The VIP user below gets four, so position 0 there stores
        // price 0.
        assertEquals(3, ((Spinner) pop.findViewById(R.id.sp_price)).getAdapter().getCount()); // 100 200 500
        poor.finish();

        // vipId and city are seeded so that both VIP toggles can be switched on. The stored
        // appointment must then have anonymity and the city limit set.
        MainActivity vip = signIn("13800090063", "阿富", "M", "buyCoin", 1000, "vipId", 1, "city", "上海市.上海市");
        pop = publish(vip, R.id.bt_type1, 0, R.id.tb_anonymity, R.id.tb_city);
        assertEquals(4, ((Spinner) pop.findViewById(R.id.sp_price)).getAdapter().getCount()); // 0 too
        assertTrue(AppRunner.waitFor(() -> mine("13800090063").size() == 1, 5000));
        Map a = mine("13800090063").get(0);
        assertEquals(List.of(0, "1", "1"), List.of(a.get("price"), a.get("isAnonymity"), a.get("isLimitCity")));
    }

    @Test
    public void unverifiedWomenAreSentToVerifyAndShortcutsOpenTheirScreens() {
        MainActivity man = signIn("13800090064", "阿东", "M", "buyCoin", 1000);
        publish(man, R.id.bt_type1, 0);
        AppRunner.waitFor(() -> !mine("13800090064").isEmpty(), 5000);
        man.finish();
        // Unlike the other women here, she has no idenState, so responding shows the verify dialog
        // instead.
        MainActivity woman = signIn("13800090065", "小青", "W");
        ListView list = list(woman);
        AppRunner.waitFor(() -> list.getAdapter().getCount() > 0, 5000);
        View respond = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_ask);
        respond.performClick();
        assertEquals(woman.getString(R.string.verify_jump),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        // Drains the started activities so each shortcut's intent is read in turn.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        // The two arrays pair up by index. The third shortcut also has to carry the
        // activity-centre Title extra.
        int[] shortcuts = {R.id.view_invite, R.id.view_task, R.id.view_promise, R.id.img_right};
        Class<?>[] screens = {InviteActivity.class, TaskActivity.class, WebViewActivity.class, FindBoyActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            page(woman).findViewById(shortcuts[i]).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (i == 2) {
                assertEquals("活动中心", opened.getStringExtra("Title"));
            }
        }
        // img_back on this tab must return MainActivity to its home tab.
        page(woman).findViewById(R.id.img_back).performClick();
        assertTrue(woman.findViewById(R.id.ib_home).isSelected());
    }
}
